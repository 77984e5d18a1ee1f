/*
 * Loads the poem texts for the current game level from XML and lists them in a grid laid out as
 * one horizontal row. Clicking a poem records it as the selected text and moves the game to its
 * next activity. The shared ImageLoader's images are released when the activity is destroyed.
 */
package com.teltano.games.legacy.games.lostpoem.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.lostpoem.adapters.ChooseTextAdapter;
import com.teltano.games.legacy.games.lostpoem.models.LostText;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;

import org.xmlpull.v1.XmlPullParserException;

public class ChoosePoemActivity extends Activity {
    private static final String TAG = "ChoosePoemActivity";
    Context context;

    public ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_lostpoem_choose_poem);
        context = this;
        imageLoader = new ImageLoader(context, null);
        // Masking with 0x00FFFFFF drops the alpha byte, so toHexString yields only the RGB digits,
        // without leading zeros. For example 0xFF3366CC becomes "3366cc". This first value is only
        // logged.
        int color = getResources().getColor(R.color.lost_poem_background_light) & 0x00FFFFFF;
        Log.d(TAG, "colorrr" + Integer.toHexString(color));
        color = getResources().getColor(R.color.lost_poem_right) & 0x00FFFFFF;
        LostText.setColor(Integer.toHexString(color));
        try {
            // The texts must be loaded before getTexts is read below. If parsing fails, the error
            // is only printed, and the grid is built from whatever getTexts then returns.
            LostText.getTextsFromXml(context, "lostPoemes", Game.currentGame.level);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        final GridView gridView = (GridView) findViewById(R.id.poem_list);
        gridView.setAdapter(new ChooseTextAdapter(LostText.getTexts(), this));

        // Column width in dp, converted to pixels with the display density
        int columnWidth = this.getResources().getInteger(R.integer.gridview_width);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float logicalDensity = metrics.density;
        // The total width is the number of texts times the column width in pixels. For example, 4
        // texts at 150 dp with density 2.0 give 1200 px.
        int gridWidth = (int) (LostText.getTexts().size() * columnWidth * logicalDensity);
        gridView.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        gridView.setColumnWidth((int) (columnWidth * logicalDensity));
        gridView.setHorizontalSpacing(20);
        // One column per text keeps every poem on a single row.
        gridView.setNumColumns(LostText.getTexts().size());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                LostText selectedText = (LostText) gridView.getItemAtPosition(position);
                try {
                    // If the selected poem cannot be parsed, navigation is skipped and a toast is
                    // shown instead.
                    LostText.setSelectedText(context, selectedText);
                    Game.goToNextActivity(ChoosePoemActivity.this);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    Tools.showToastBackgroundWhite(context, getString(R.string.poem_not_found));
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy", "ChoosePoemActivity");
        if (imageLoader != null) imageLoader.recycleAllImages();
    }


}
