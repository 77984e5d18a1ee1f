/*
 * Bottom sheet that shows one randomly chosen text loaded from a raw JSON resource. In positive
 * mood it shows a citation and a message with one of three pictures. Otherwise it shows one
 * good-habit message with its category picture. onCreate resets both lists, parses the file for
 * the mood into the matching list, then fills the views and wires the exit button. Texts are read
 * in the app language taken from the menu view model at construction.
 */
package features.coach_tips;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.teltano.games.presentation.menu.GoodHabit;
import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.papy.R;
import com.brimevel.tools.ui.ImageTextButton;
import com.brimevel.utils.BottomSheetDisplayType;
import com.brimevel.utils.BottomSheetProvider;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsBottomSheetDialog extends BottomSheetProvider {
    private final MenuViewModel menuViewModel;
    /**
     * Only the list matching isPositiveMood is ever filled. The other stays empty.
     */
    private List<GoodHabit> positiveMessages;
    private List<GoodHabit> goodHabits;
    private boolean isPositiveMood;
    /**
     * Language code appended to JSON keys, e.g. "en" gives title_en and message_en for good
     * habits, or the bare key en for positive entries.
     */
    private String langApp;

    public TipsBottomSheetDialog (Context context , boolean isPositiveMood ,
                                  MenuViewModel menuViewModel) {
        super(context , R.layout.dialog_tips , R.id.dialog_root ,
                BottomSheetDisplayType.DEFAULT_DISPLAYING);
        this.isPositiveMood = isPositiveMood;
        this.menuViewModel = menuViewModel;
        this.langApp = menuViewModel.getLangApp();
    }

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recreated on each onCreate, so a rebuilt dialog starts from empty lists instead of
        // appending to old entries.
        this.positiveMessages = new ArrayList<>();
        this.goodHabits = new ArrayList<>();

        if (isPositiveMood) {
            parseJsonFile(R.raw.positive_message);
        } else {
            parseJsonFile(R.raw.good_habits);
        }

        displayRandomText();
        setExitButton();
    }

    private void setExitButton () {
        ImageTextButton exitButton = findViewById(R.id.exit_button);
        exitButton.setOnClickListener(v -> dismissWithAnimation());
    }

    private void dismissWithAnimation () {
        View bottomSheetView = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheetView != null) {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheetView);
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    private void parseJsonFile (int fileId) {
        try {
            InputStream is = getContext().getResources().openRawResource(fileId);
            // The whole resource is read into one buffer sized by available(), then decoded as
            // UTF-8 before parsing.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer , "UTF-8");

            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String category = jsonObject.getString("category");
                // Positive entries have no title and keep their text under the bare language key.
                // Good-habit entries use keys with the title_ and message_ prefixes.
                String title = isPositiveMood ? null : jsonObject.getString("title_" + langApp);
                String message = isPositiveMood ? jsonObject.getString(langApp) : jsonObject.getString("message_" + langApp);

                if (isPositiveMood) {
                    positiveMessages.add(new GoodHabit(category , title , message));
                } else {
                    goodHabits.add(new GoodHabit(category , title , message));
                }
            }

        } catch (IOException | JSONException e) {
            // A read failure, malformed JSON or a missing key aborts dialog creation with an
            // unchecked exception.
            throw new RuntimeException(e);
        }
    }

    private void displayRandomText () {
        TextView title = findViewById(R.id.tips_title);
        TextView desc = findViewById(R.id.tips_desc);
        ImageView image = findViewById(R.id.tips_image);

        if (isPositiveMood) {
            // An empty list leaves the views as the layout defines them.
            if (!positiveMessages.isEmpty()) {
                Random random = new Random();
                int randomIndex;
                GoodHabit randomTextItem;
                String citation = null;
                String message = null;

                // Entries are drawn at random until both a citation and a message have been found,
                // and a later draw of either kind replaces the earlier one. The list must hold at
                // least one entry of each category for the loop to finish.
                while (citation == null || message == null) {
                    randomIndex = random.nextInt(positiveMessages.size());
                    randomTextItem = positiveMessages.get(randomIndex);

                    if (randomTextItem.getCategory().equals("positive_citation")) {
                        citation = randomTextItem.getMessage();
                    }
                    if (randomTextItem.getCategory().equals("positive_message")) {
                        message = randomTextItem.getMessage();
                    }
                }

                //Random image
                String[] imageNames = {
                        "positivemessage_1",
                        "positivemessage_2",
                        "positivemessage_3"
                };
                // The same Random picks one of the three picture names with equal chance. Each
                // name is then resolved to a drawable id by name.
                int imageIndex = random.nextInt(imageNames.length);
                String imageName = imageNames[imageIndex];
                int resourceId = getContext().getResources().getIdentifier(imageName , "drawable" , getContext().getPackageName());

                // The citation goes into the description view and the message into the title view.
                desc.setText(citation);
                title.setText(message);
                image.setImageResource(resourceId);
            }
        } else {
            if (!goodHabits.isEmpty()) {
                Random random = new Random();
                // Each good habit has the same chance of being picked, e.g. with 40 entries
                // nextInt returns an index from 0 to 39.
                int randomIndex = random.nextInt(goodHabits.size());
                GoodHabit randomTextItem = goodHabits.get(randomIndex);
                Log.e("randomTextItem" , "displayRandomText: " + randomTextItem.getTitle() + " ||| " + randomTextItem.getMessage());

                // Only the message is shown. The title view keeps its layout text for good habits.
                desc.setText(randomTextItem.getMessage());
                // The drawable name is built from the lower-cased category, e.g. "Food" gives
                // goodhabits_cat_food. An unknown name resolves to id 0.
                int resourceId = getContext().getResources().getIdentifier("goodhabits_cat_" + randomTextItem.getCategory().toLowerCase() , "drawable" , getContext().getPackageName());
                image.setImageResource(resourceId);

            }
        }

    }
}
