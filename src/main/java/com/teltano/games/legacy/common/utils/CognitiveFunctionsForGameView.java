/*
 * A layout holding a horizontal bar chart with one bar per cognitive function, sized by that
 * function's intensity for a single game or, with the key "general_stats", for the play counts per
 * game read from ExtractorGames. init inflates the layout and loads the function list and the
 * extractor once. configure then builds three parallel lists (bar entries, labels, descriptions)
 * that share each function's index. It colours the bars from a colour resource named after the
 * game directory, styles the axes and animates the chart. Tapping a bar opens a dialog with that
 * function's name and description.
 */
package com.teltano.games.legacy.common.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.teltano.games.R;
import com.teltano.games.legacy.common.dao.ExtractorGames;
import com.teltano.games.legacy.common.fragments.ScoreFragmentTabs;
import com.teltano.games.legacy.common.models.CognitiveFunction;
import com.teltano.stimart.utils.AnimatedView;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CognitiveFunctionsForGameView extends ConstraintLayout implements AnimatedView {

    /**
     * Loaded once in init; its order sets the order of the bars and of their labels.
     */
    List<CognitiveFunction> cognitiveFunctionList;
    ExtractorGames extractorGames;
    BarData data = new BarData();
    HorizontalBarChart barChart;
    View root;
    TextView description;
    /**
     * Play counts per game, filled from the extractor only in "general_stats" mode.
     */
    HashMap<String, Integer> gamesByGames = new HashMap<>();

    public CognitiveFunctionsForGameView(Context context) {
        super(context);
        init(context);
    }

    public CognitiveFunctionsForGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CognitiveFunctionsForGameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // the chart is looked up inside it.
        root = inflater.inflate(R.layout.cognitive_functions_for_game_view, this, true);
        barChart = root.findViewById(R.id.chart_working_function);

        cognitiveFunctionList = CognitiveFunctionManager.getCognitiveFunction();
        extractorGames = new ExtractorGames(context);
    }

    public void configure(String gameDirName)
    {
        // No filters: a parseTime of zero and null games and order.
        configure(0, null, null, gameDirName);
    }

    /**
     * parseTime, parseGames and parseOrder are used only when gameDirName is "general_stats", to
     * filter the play counts.
     */
    public void configure(int parseTime, String parseGames, ScoreFragmentTabs.FilterGames parseOrder, String gameDirName) {
        if (gameDirName.equals("general_stats")) {
            // The extractor is opened just for this query and closed right after.
            extractorGames.open();
            gamesByGames = extractorGames.getNumberGamesByGamesMap(parseTime, parseGames, parseOrder);
            extractorGames.close();
        }

        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        ArrayList<String> xAxisLabel = new ArrayList<String>();
        ArrayList<String> description = new ArrayList<>();

        // i is the bar's x position and also its index in entries, xAxisLabel and description,
        // which keeps the three lists aligned.
        int i = 0;
        float intensity;
        for (CognitiveFunction cf : cognitiveFunctionList) {
            // For "general_stats" the intensity is computed from the play-count map; otherwise it
            // is computed from the single game directory name.
            if (gameDirName.equals("general_stats"))
                intensity = cf.getIntensity(gamesByGames);
            else
                intensity = cf.getIntensity(gameDirName);
            entries.add(new BarEntry(i, intensity));
            xAxisLabel.add(cf.getName());
            description.add(cf.getDescription());
            i++;
        }

        int intColor = 0;
        Context context = getContext();
        if (context != null && gameDirName != null) {
            // For example, a gameDirName of "Memory" looks up the colour resource
            // "memory_background_dark".
            int barChartColor = context.getResources().getIdentifier(gameDirName.toLowerCase() + "_background_dark", "color", context.getPackageName());
            // getIdentifier returns 0 when no such resource exists, and in that case intColor
            // stays 0.
            if (barChartColor != 0) {
                intColor = ContextCompat.getColor(getContext(), barChartColor);
            }
        }
        BarDataSet emptySet = new BarDataSet(entries, "");
        emptySet.setColor(intColor);
        emptySet.setHighLightColor(intColor);
        data = new BarData();
        BarDataSet set = new BarDataSet(entries, "");
        set.setColor(intColor);
        BarData data = new BarData(set);
        data.setDrawValues(false);
        barChart.setExtraOffsets(15, 15, 15, 15);
        barChart.getLegend().setEnabled(false);
        barChart.getDescription().setEnabled(false);
        barChart.setTouchEnabled(true);
        barChart.setClickable(true);
        barChart.setPinchZoom(false);
        barChart.setScaleEnabled(false);
        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // One label per bar; IndexAxisValueFormatter maps each x index to the function name stored
        // at the same position.
        barChart.getXAxis().setLabelCount(entries.size());
        barChart.getXAxis().setTextSize(getResources().getDimension(R.dimen.text_labels_barchart));
        barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(xAxisLabel));
        barChart.getXAxis().setGridColor(getResources().getColor(R.color.gray));
        barChart.getAxisRight().setDrawLabels(false);
        barChart.getAxisRight().setDrawGridLines(false);
        barChart.getAxisRight().setDrawAxisLine(false);
        barChart.getAxisLeft().setDrawAxisLine(false);
        // The value axis starts at zero and uses whole-number steps.
        barChart.getAxisLeft().setAxisMinimum(0f);
        barChart.getAxisLeft().setGranularity(1f);
        barChart.getAxisLeft().setGranularityEnabled(true);
        barChart.getAxisLeft().setTextSize(getResources().getDimension(R.dimen.text_labels_barchart));
        barChart.getAxisLeft().setGridColor(getResources().getColor(R.color.gray));
        barChart.setData(data);
        barChart.invalidate();

        animateView();

        // The dialog uses the same colour as the bars and is created again on each configure call.
        DialogManager dialogManager = new DialogManager(getContext(), intColor);
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Ends any earlier dialog before building the one for the tapped bar.
                dialogManager.endDialog();
                // The tapped entry's position in entries selects the label and description that
                // were stored at the same index.
                dialogManager.buildDialog(xAxisLabel.get(entries.indexOf(e)),
                        description.get(entries.indexOf(e)),
                        getResources().getString(R.string.understood),
                        view -> dialogManager.endDialog());
                dialogManager.showDialog();
            }

            @Override
            public void onNothingSelected() {
            }

        });

        // The map is emptied once the chart is built; the next "general_stats" call fills it again
        // from the extractor.
        gamesByGames.clear();
    }

    @Override
    public void animateView() {
        // Animates both axes over 1000 ms each.
        barChart.animateXY(1000,1000);
    }


}
