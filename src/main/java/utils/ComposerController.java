/*
 * Finds RecyclerViews under a root view by their SectionTag tag, then either replaces the data of
 * the section adapter behind each list's DefaultAdapter or shows and hides the list. Data is
 * wrapped in a new Section before it reaches the adapter, as custom data or as subsections. When
 * no view carries the tag, nothing changes.
 */
package utils;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.legacy.common.utils.DataAdapter;
import com.teltano.games.presentation.menu.DefaultAdapter;
import com.teltano.games.presentation.menu.Section;
import com.teltano.games.presentation.menu.SectionTag;

import java.util.List;

public class ComposerController {

    private static final String TAG = "ComposerController";
    private View rootView;

    public ComposerController(View view){
        this.rootView = view;
    }

    public void updateCustomData(SectionTag tag, List data){
        // findViewWithTag searches rootView and its descendants, comparing tags with equals(); the
        // match must be a RecyclerView.
        RecyclerView recyclerView = rootView.findViewWithTag(tag);

        if(recyclerView != null){
            // The list's adapter must be a DefaultAdapter; its section adapter may be null, in
            // which case nothing is updated.
            DefaultAdapter defaultAdapter = (DefaultAdapter) recyclerView.getAdapter();
            DataAdapter adapter = defaultAdapter.getSectionAdapter();
            Log.e(TAG, "adapter : "+adapter);
            if(adapter != null){
                // The whole list becomes the custom data of one new Section.
                adapter.setData(customDataToSectionList(data));
            }
        }else
            Log.e(TAG, "recyclerView == null");


    }

    public void refreshComposer(RecyclerView recyclerView){
        DefaultAdapter defAdapter = (DefaultAdapter) recyclerView.getAdapter();
    }


    public void updateSectionData(SectionTag tag, List<Section> data){
        RecyclerView recyclerView = rootView.findViewWithTag(tag);

        if(recyclerView != null){
            DefaultAdapter defaultAdapter = (DefaultAdapter) recyclerView.getAdapter();
            DataAdapter adapter = defaultAdapter.getSectionAdapter();
            Log.e("updateCustomData", "adapter : "+adapter);
            if(adapter != null){
                // Each given Section becomes a subsection of one new wrapper Section.
                adapter.setData(stringToSection(data));
            }
        }

    }

    public void hideSection(SectionTag tag){
        RecyclerView recyclerView = rootView.findViewWithTag(tag);
        Log.e(TAG, "hideSection : "+tag+" "+recyclerView);
        if(recyclerView != null)
            recyclerView.setVisibility(View.GONE);
    }

    public void showSection(SectionTag tag){
        RecyclerView recyclerView = rootView.findViewWithTag(tag);
        Log.e(TAG, "showSection : "+tag+" "+recyclerView);
        if(recyclerView != null)
            recyclerView.setVisibility(View.VISIBLE);
    }


    private Section customDataToSectionList(List data){
        // data must be non-null; its size is only logged.
        Log.e("customDataToSectionList", "data : "+data.size());
        Section section = new Section();
        section.setCustomData(data);

        return section;
    }

    private Section stringToSection(List<Section> data){
        Section section = new Section();
        section.setSubSections(data);


        return section;
    }
}
