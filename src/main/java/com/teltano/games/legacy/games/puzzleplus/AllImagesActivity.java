package com.teltano.games.legacy.games.puzzleplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.games.R;
import com.teltano.games.legacy.common.models.Game;
import com.teltano.games.legacy.games.GameImage;
import com.teltano.games.legacy.games.GameImageProviderFromXML;
import com.teltano.stimart.common.models.AppResourcesManager;
import com.brimevel.platform.AppManager;
import com.brimevel.tools.ImageLoader;
import com.brimevel.tools.Tools;

/**
 * Gallery of the puzzle pictures (all levels): a tap on a picture starts the puzzle with it. The
 * pictures are those of the picture list of the chosen mode (paintings or photos).
 */
public class AllImagesActivity extends Activity {

    /** The pictures shown; PuzzleActivity reads the chosen one by its rank (extra "rankV"). */
    public static GameImage[] puzzlesArray;

    protected GameImage[] images;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_puzzle_images_layout);

        images = loadImages();
        if (images == null || images.length == 0) {
            // No picture yet: the pictures come with the downloaded resources.
            Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.passynchro_res));
            finish();
            return;
        }

        findViewById(R.id.root).setBackgroundColor(getResources().getColor(Game.currentGame.colorGameBackgroundLightId));
        TextView title = findViewById(R.id.puzzle_images_title);
        title.setText(Game.currentGame.levelTitleTextId);

        imageLoader = new ImageLoader(this, AppResourcesManager.getAppResourcesManager(this).getPathImages());
        GridView gridView = findViewById(R.id.puzzle_images_grid);
        gridView.setAdapter(new ImagesAdapter());
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            if (isLocked(images[position])) {
                Tools.showToastBackgroundWhite(getApplicationContext(), getString(R.string.puzzle_image_locked));
            } else {
                openPuzzle(position);
            }
        });
    }

    /** Name of the picture list (res/xml or downloaded XML folder): the mode, paintings by default. */
    protected String getXmlName() {
        return Game.currentGame.mode != null ? Game.currentGame.mode : getString(R.string.puzzle_default_xml);
    }

    /** Every picture of the list, whatever its level. */
    protected GameImage[] loadImages() {
        puzzlesArray = new GameImageProviderFromXML().getGameImages(this, 0, getXmlName());
        return puzzlesArray;
    }

    /** Starts the puzzle with the picture at this rank; this screen closes. */
    protected void openPuzzle(int rank) {
        Intent intent = new Intent(this, PuzzleActivity.class);
        intent.putExtra("rankV", rank);
        startActivity(intent);
        finish();
    }

    /** Pictures outside the free set stay locked in restricted freemium. */
    private boolean isLocked(GameImage image) {
        return !image.inFreemium && AppManager.getAppManager().isRestrictedFreemium();
    }

    @Override
    public void onBackPressed() {
        Game.goToPreviousActivity(this);
    }

    private class ImagesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public GameImage getItem(int position) {
            return images[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.game_puzzle_image_item, parent, false);
            }
            GameImage image = images[position];
            ImageView icon = convertView.findViewById(R.id.puzzle_image_icon);
            TextView title = convertView.findViewById(R.id.puzzle_image_title);
            imageLoader.loadImageSource(image.getIcon(), icon);
            icon.setAlpha(isLocked(image) ? 0.3f : 1f);
            title.setText(image.title);
            return convertView;
        }
    }
}
