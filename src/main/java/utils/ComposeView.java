/*
 * Static helpers that inflate small detached views, mostly the generic_custom_icon layout showing
 * a chosen icon, plus a password visibility toggle for an EditText. Every inflate call passes a
 * null parent, so the caller must add the returned view to a parent, and the root's layout_
 * attributes from XML are ignored. The icon variants differ only in their background or shape: a
 * rounded color shape, a circular crop of the icon bitmap, the layout's default background, or no
 * background at all.
 */
package utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.teltano.stimart.papy.R;

public class ComposeView {
    private static final String TAG = "ComposeView";

    public static View setView(Context context, int sectionLayout){
        return View.inflate(context, sectionLayout, null);
    }

    public static View withBackground(Context context, int icon, int color){
        View v = View.inflate(context, R.layout.generic_custom_icon, null);

        ImageView imageView = (ImageView) v.findViewById(R.id.icon);
        FrameLayout frame = v.findViewById(R.id.frame_container);

        // color is a color resource id resolved here to an ARGB int.
        int mColor = ContextCompat.getColor(context,color);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(mColor);
        // The radius comes from a dimension resource; once it reaches half the frame's shorter
        // side, the shape's ends are fully round.
        drawable.setCornerRadius(context.getResources().getDimension(R.dimen.dp500));

        frame.setBackground(drawable);
        imageView.setImageResource(icon);

        return v;
    }

    public static View withRoundedIconBackground(Context context, int icon){
        View v = View.inflate(context, R.layout.generic_custom_icon, null);

        ImageView imageView = (ImageView) v.findViewById(R.id.icon);
        // This image is replaced below by the circular drawable.
        imageView.setImageResource(icon);

        // Replace the icon with a circular version of the same bitmap
        Resources res = context.getResources();
        int iconRes = icon;
        // The icon must be a bitmap resource; decodeResource returns null when it cannot decode
        // one.
        Bitmap src = BitmapFactory.decodeResource(res, iconRes);

        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(res, src);
        // The crop is a circle whose diameter is the bitmap's shorter side, e.g. a 120x80 image
        // shows an 80 px circle.
        dr.setCircular(true);


        imageView.setImageDrawable(dr);

        return v;
    }

    public static View withBackground(Context context, int icon){
        View v = View.inflate(context, R.layout.generic_custom_icon, null);

        ImageView imageView = (ImageView) v.findViewById(R.id.icon);

        imageView.setImageResource(icon);

        return v;
    }

    public static View set(Context context, int icon){
        View v = View.inflate(context, R.layout.generic_custom_icon, null);

        // Resource id 0 removes the root's background, leaving only the icon.
        v.setBackgroundResource(0);

        ImageView imageView = (ImageView) v.findViewById(R.id.icon);

        imageView.setImageResource(icon);

        return v;
    }

    /**
     * Permet de changer la visibilité d'un mot de passe grâce à un toggle
     * @param userPassword le mot de passe à rendre visible/invisible
     * @param eye l'image de l'oeil
     */
    public static void togglePasswordVisibility(EditText userPassword, ImageView eye){
        // The check compares by identity with the shared getInstance() object, so a field using
        // any other transformation counts as visible and gets hidden on toggle.
        Log.e(TAG, String.valueOf(userPassword.getTransformationMethod()));
        if(userPassword.getTransformationMethod() == PasswordTransformationMethod.getInstance()){
            Log.e(TAG, "SHOW PASSWORD");
            // show password
            userPassword.setTransformationMethod(null);
            // The eye icon changes with each state switch so it reflects the current mode.
            eye.setImageResource(R.drawable.ic_eye_crossed_out);
        } else{
            Log.e(TAG, "HIDE PASSWORD");
            // hide password
            userPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Puts the cursor after the last character, e.g. a 6-character password gets selection
            // 6.
            userPassword.setSelection(userPassword.getText().length());
            eye.setImageResource(R.drawable.ic_eye);
        }
    }



}
