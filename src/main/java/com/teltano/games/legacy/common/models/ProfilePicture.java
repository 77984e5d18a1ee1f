/*
 * Holds one profile bitmap and moves it between memory, app storage, the media scanner, shared
 * preferences and a server upload. setPicture has to come first, because savePictureLocally
 * returns at once when there is no bitmap. Otherwise it crops a large picture to a 300 px square,
 * writes a JPEG named after the current person's server id, and after the media scan stores the
 * scanned path under "picturePath". getPictureFromLocal returns the bitmap in memory, or else
 * decodes the file at that saved path. sendPictureToServer uploads the bitmap under pictureName,
 * which savePictureLocally or setPictureName must set beforehand.
 */
package com.teltano.games.legacy.common.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.teltano.family.utils.HTTPClient;
import com.teltano.stimart.common.models.Person;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.tools.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ProfilePicture {
    private Context context;
    private Bitmap picture;
    private String pictureName;
    private String picturePath;
    /**
     * Target side length of the square that resizeProfilePicture produces; because it is static,
     * every instance shares it.
     */
    private static int minDimen = 300;

    public ProfilePicture(Context context) {
        this.context = context;
    }

    public void savePictureLocally() {
        if (picture == null) {
            return;
        }

        //check picture dimensions and resize it if needed
        resizeProfilePicture();

        //save picture locally, in a unique format
        String path = context.getFilesDir().getPath() + "/profilePictures/";
        File saveDir = new File(path);
        // mkdir creates only the last folder level and returns false when the folder already
        // exists; its result is not checked.
        saveDir.mkdir();
        Log.d("saveDir", "path = " + path);
        // Save it
        pictureName = "FamilyJoe_" + Person.currentPerson.getServerId() + ".jpeg"; //same format for pictures save locally
        // The same person always gets the same file name, so each save overwrites that person's
        // previous picture.
        final File file = new File(path, pictureName);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            // On a write failure the method returns before scanning, so picturePath and the stored
            // preference keep their earlier values.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }

        // notify system when file is available
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            // Runs only once the scan completes, so picturePath keeps its old value until then;
            // the path passed in is the scanned file's path.
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
                setPicturePath(path);
            }
        });
    }

    /*********************************************************************
     *                             M E T H O D S
     ********************************************************************/

    /* get picture */
    public Bitmap getPicture() {
        return picture;
    }

    /* get picture name */
    public String getPictureName() {
        return pictureName;
    }

    /* get filepath */
    public String getPicturePath() {
        return picturePath;
    }

    /* set picture */
    public void setPicture(Bitmap picture) {
        this.picture = picture;
    }

    /* set picture name */
    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    /* set filepath */
    private void setPicturePath(String picturePath) {
        // Saves the value to the "picturePath" preference that getPictureFromLocal reads; apply
        // writes asynchronously.
        this.picturePath = picturePath;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("picturePath", picturePath ).apply();
    }

    /* set filepath */
    public void setPicturePath(Context context, Uri imageUri) {
        // Stores the MediaStore path for the Uri, or the text "Not found" when getPath cannot
        // resolve it.
        this.picturePath = getPath(context, imageUri);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("picturePath", picturePath ).apply();
    }

    /* send picture to server */
    public String sendPictureToServer() {
        // Returns the server response text, or null when anything throws, including a null picture
        // or a network failure.
        try {
            // convert picture in bytearray
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG quality setting, but the output is still
            // JPEG-encoded.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, stream); //no compression

            //connexion
            String urlParams = ConnectionConstants.BASE_URL + "&service=addPersonPhoto";
            HTTPClient client = new HTTPClient(urlParams);
            // The calls run in this order: open the multipart connection, add the two form fields
            // and the file, then finish.
            client.connectForMultipart();

            //assemble post parameters in the request
            client.addFormPart("personId", String.valueOf(Person.currentPerson.getServerId()));
            client.addFormPart("serialNumber", AppManager.getAppManager(context).getSerialNumberOrAndroidId());
            client.addFilePart("photo", pictureName, stream.toByteArray());
            client.finishMultipart();
            Log.d("SendPicture", "sendPictureToServer: " + urlParams);
            Log.d("ResponsePicture", client.getResponse());
            return client.getResponse();

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /* resize profile picture */
    private void resizeProfilePicture() {
        int currentHeight = picture.getHeight();
        int currentWidth = picture.getWidth();
        Log.d("Bitmap Size before", "size h: "+picture.getHeight());
        Log.d("Bitmap Size before", "size w: "+picture.getWidth());

        // Only images that are not square and whose shorter side is above 300 are changed. For
        // example, 600 wide by 800 high gives scaledDimen 800*300/600 = 400, and a 300 by 300
        // region is then cut out. Square pictures, or those with a shorter side of 300 or less,
        // keep their size.
        if ((currentHeight > currentWidth) && (currentWidth > minDimen)) { // vertical picture to resize
            int scaledDimen = currentHeight * minDimen / currentWidth;
            //resize bitmap
            picture = BitmapUtils.getResizedBitmap(picture,  minDimen, scaledDimen);
            Log.d("Bitmap Size resize", "size h: "+picture.getHeight());
            Log.d("Bitmap Size resize", "size w: "+picture.getWidth());
            //crop bitmap to a centered square
            picture = Bitmap.createBitmap(picture, (picture.getWidth()-minDimen)/2, 0, minDimen,minDimen );

        } else if ((currentWidth > currentHeight)  && (currentHeight > minDimen)) { // horizontal picture to resize
            // Mirror of the vertical case: 1000 wide by 500 high gives scaledDimen 1000*300/500 =
            // 600. Integer division truncates any fraction.
            int scaledDimen = currentWidth * minDimen / currentHeight;
            //resize bitmap
            picture = BitmapUtils.getResizedBitmap(picture,  scaledDimen, minDimen);
            Log.d("Bitmap Size resize", "size h: "+picture.getHeight());
            Log.d("Bitmap Size resize", "size w: "+picture.getWidth());
            //crop bitmap to a centered square
            picture = Bitmap.createBitmap(picture, 0, (picture.getHeight()-minDimen)/2, minDimen,minDimen );
        }
        Log.d("Bitmap Size", "size h: "+picture.getHeight());
        Log.d("Bitmap Size", "size w: "+picture.getWidth());
    }

    /* get profile picture locally */
    public Bitmap getPictureFromLocal() {
        Bitmap pictureStocked;
        // The bitmap in memory wins over the saved file; a decoded file is returned but not stored
        // in the field, so each call decodes it again.
        if (this.picture != null ) {
            pictureStocked = this.picture;
        } else {
            // get the location of the image and convert it to a bitmap
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String pictureLocalPath = prefs.getString("picturePath", null);
            if (pictureLocalPath == null ) { // if no picture is availble return null
                return null;
            }
            File imageFile = new File(pictureLocalPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // decodeFile returns null when the file is missing or cannot be decoded, for example
            // when the saved path is "Not found".
            pictureStocked = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        }
        return pictureStocked;
    }

    /* get path */
    private String getPath(Context context, Uri uri) {
        Cursor cursor = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        String pictureStoredPath = null;
        cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                pictureStoredPath = cursor.getString(column_index);
            }
            cursor.close();
        }
        if (pictureStoredPath == null) {
            pictureStoredPath = "Not found";
        }
        return pictureStoredPath;

    }
}
