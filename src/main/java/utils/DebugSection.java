/*
 * Logs a tree of menu sections at error level, one title per line, and recurses into subsections
 * so nesting shows as indentation.
 */
package utils;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.presentation.menu.Section;

import java.util.List;

public class DebugSection {
    private static final String TAG = DebugSection.class.getSimpleName();

    public static <T, A extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder> & DataAdapter<T>> void iterate(List<Section> scs, int level) {
        for (Section s : scs) {
            StringBuilder startLine = new StringBuilder();
            // Level 0 and level 1 both get no prefix, because i == 0 is skipped. Level n gets n-1
            // "|   " segments, so level 2 prints "|   |---Title".
            for (int i = 0; i < level; i++) {
                if (i == 0) {
                    continue;
                }
                startLine.append("|   ");
            }
            String finalString = startLine + "|---" + s.getTitle();
            Log.e(TAG, finalString);
            List<Section> subSections = s.getSubSections();
            if (subSections != null && !subSections.isEmpty()) {
                iterate(subSections, level + 1);
            }
        }
    }
}
