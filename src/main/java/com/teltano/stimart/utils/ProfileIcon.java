package com.teltano.stimart.utils;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.teltano.stimart.R;
import com.teltano.stimart.common.activities.ProfileIconPickerFragment;
import com.teltano.stimart.common.models.Person;

/**
 * Round avatar of a profile. It can show a pencil badge (tapping the avatar then opens the avatar
 * picker) and a medal badge (end-of-game score).
 */
public class ProfileIcon extends FrameLayout {

    private ImageView icon;
    private ImageView pencil;
    private ImageView medal;

    public ProfileIcon(Context context) {
        super(context);
        init(context);
    }

    public ProfileIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProfileIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ContextCompat.getColor(context, R.color.profile_icon_background));
        icon.setBackground(circle);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        pencil = makeBadge(context, R.drawable.profile_icon_pencil, Gravity.BOTTOM | Gravity.END);
        medal = makeBadge(context, R.drawable.profile_icon_medal, Gravity.TOP | Gravity.END);
    }

    private ImageView makeBadge(Context context, int drawableId, int gravity) {
        ImageView badge = new ImageView(context);
        badge.setImageResource(drawableId);
        badge.setVisibility(GONE);
        int size = getResources().getDimensionPixelSize(R.dimen.profile_icon_badge_size);
        addView(badge, new LayoutParams(size, size, gravity));
        return badge;
    }

    /** Shows the avatar on its round background, without the pencil. */
    public void setProfileIconWithRoundBackground(int drawableId) {
        icon.setImageResource(drawableId);
        int padding = getResources().getDimensionPixelSize(R.dimen.profile_icon_padding);
        icon.setPadding(padding, padding, padding, padding);
        pencil.setVisibility(GONE);
        setOnClickListener(null);
        setClickable(false);
    }

    /**
     * Shows the avatar with the pencil: a tap opens the avatar picker, which tells the requester
     * the chosen avatar.
     */
    public void setProfileIconWithRoundBackground(int drawableId, ProfileIconPickerFragment.ProfileIconPickerRequester requester, FragmentManager fragmentManager) {
        setProfileIconWithRoundBackground(drawableId);
        pencil.setVisibility(VISIBLE);
        setOnClickListener(v -> {
            ProfileIconPickerFragment picker = new ProfileIconPickerFragment();
            picker.setRequester(requester);
            picker.show(fragmentManager, "ProfileIconPickerFragment");
        });
    }

    /**
     * Shows the avatar of the current person (drawable looked up in the given package), or the
     * default avatar when there is no person or no avatar.
     */
    public void setProfileIconForPerson(String packageName) {
        int drawableId = 0;
        if (Person.currentPerson != null && Person.currentPerson.hasIcon()) {
            drawableId = getResources().getIdentifier(Person.currentPerson.getIconResourceName(), "drawable", packageName);
        }
        setProfileIconWithRoundBackground(drawableId != 0 ? drawableId : R.drawable.avatar_default);
    }

    public void showMedal() {
        medal.setVisibility(VISIBLE);
    }
}
