/*
 * Shows the onboarding step where the user picks a country flag. Flags come from a string-array
 * resource and fill a RecyclerView whose layout depends on orientation and screen size. The
 * activity-scoped OnboardingViewModel is shared with the adapter and holds the chosen flag and its
 * name. A tap either opens a regions dialog first or goes straight to FlagConfirmationComponent,
 * and confirmation is offered only while no flag is stored yet.
 */
package com.teltano.games.presentation.onboarding.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.R;
import com.teltano.games.data.provider.SharedPrefsProvider;
import com.teltano.games.data.repository.SharedPrefsRepository;
import com.teltano.games.domain.use_cases.shared_prefs.SaveFlagUseCaseImpl;
import com.teltano.games.features.confirm_flag.FlagConfirmationComponent;
import com.teltano.games.presentation.onboarding.adapters.FlagAdapter;
import com.teltano.games.presentation.onboarding.base.BaseOnboardingFragment;
import com.teltano.games.presentation.onboarding.fragments.dialog.RegionsDialogFragment;
import com.teltano.games.presentation.onboarding.models.Flag;
import com.teltano.games.presentation.onboarding.viewmodel.OnboardingViewModel;
import com.brimevel.platform.AppManager;
import com.brimevel.utils.StimartTextView;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;

public class ChooseCountryFragment extends BaseOnboardingFragment {

    private static final String TAG = "ChooseCountryFragment" ;
    /**
     * Holds this class's full name as a String; FragmentConditionsUtils compares fragment names
     * against it with Objects.equals, so the text must match exactly.
     */
    public static final Object CLASS_NAME = "com.teltano.games.presentation.onboarding.fragments.ChooseCountryFragment";
    private OnboardingViewModel onboardingViewModel;
    private List<Flag> countries;
    private FlagConfirmationComponent flagConfirmationComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this is the same instance the adapter receives and the choice
        // survives page changes.
        onboardingViewModel = new ViewModelProvider(requireActivity()).get(OnboardingViewModel.class);
        SharedPrefsRepository sharedPrefsRepository = SharedPrefsProvider.providePreferencesRepository(requireContext());
        SaveFlagUseCaseImpl saveFlagUseCase = new SaveFlagUseCaseImpl(sharedPrefsRepository);
        AppManager appManager = AppManager.getAppManager(getContext());
        // Built here so it exists before any flag can be tapped.
        this.flagConfirmationComponent = new FlagConfirmationComponent(saveFlagUseCase, appManager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.choose_country_fragment;
    }

    @Override
    public boolean requiredAction() {
        // This page declares no required action and no action button; onboardingActionBtn returns
        // null.
        return false;
    }

    @Override
    public boolean requiredActionBtn() {
        return false;
    }

    @Override
    public String onboardingActionBtn(OnboardingViewModel onboardingViewModel, Context context) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StimartTextView countryTitle = view.findViewById(R.id.onboarding_desc);
        countryTitle.setText(getString(R.string.onboarding_choose_country));

        countries = new ArrayList<>();
        final String[] langAlterTab = getResources().getStringArray(R.array.lang_alter_tab);
        for(String element : langAlterTab) {
            // Each entry is split on commas into code, display name and sub-flag flag, so a name
            // cannot contain a comma and fewer than three parts throws
            // ArrayIndexOutOfBoundsException. For "ab,Name,true" this gives code ab, name Name,
            // hasSubFlag true; any third part other than true, in any case, gives false.
            final String[] langCountrySub = element.split(",");
            final String code = langCountrySub[0];
            final String name =  langCountrySub[1];
            final boolean hasSubFlag = Boolean.parseBoolean(langCountrySub[2]);

            // Looks up drawable flag_<code> by name; when none exists getIdentifier returns 0,
            // which is stored as the image id.
            int flagId = getResources().getIdentifier(
                    "flag_"+code,
                    "drawable",
                    getContext().getPackageName()
            );
            countries.add(new Flag(code, name, hasSubFlag, flagId));
        }

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_countries);

        // A phone in portrait gets a fixed three-column grid; anything else gets a flexbox that
        // wraps flags into rows spaced evenly.
        if (isDeviceAndPort()) {
            final GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 3);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setJustifyContent(JustifyContent.SPACE_EVENLY);
            recyclerView.setLayoutManager(layoutManager);
        }
        // Flags with sub-flags open the regions dialog with the country code under country_code,
        // and confirmation waits for a region; other flags confirm at once with a null region
        // code.
        FlagAdapter flagAdapter = new FlagAdapter(countries, onboardingViewModel, requireContext(),flag -> {
            if(flag.hasSubFlag()) {
                Bundle args = new Bundle();
                args.putString("country_code", flag.getCode());
                RegionsDialogFragment regionsDialogFragment = new RegionsDialogFragment();
                regionsDialogFragment.setArguments(args);
                regionsDialogFragment.setOnRegionSelectedListener(regionFlag -> observeCountryChosen(flag, regionFlag.getCode()));
                regionsDialogFragment.show(getChildFragmentManager(), "regions_dialog");
            } else {
                observeCountryChosen(flag, null);
            }
        });
        recyclerView.setAdapter(flagAdapter);

        // The title keeps the prompt until a non-empty name arrives, then shows the you_chose text
        // filled with that name.
        onboardingViewModel.getFlagNameChosen().observe(getViewLifecycleOwner(), flagnameChosen -> {
            if (!flagnameChosen.isEmpty()) {
                countryTitle.setText(String.format(getString(R.string.you_chose), flagnameChosen));
            }
        });
    }

    private void observeCountryChosen(Flag flag, String regionFlagCode) {
        // Each call adds an observer bound to the view lifecycle; if the LiveData already holds a
        // value it is delivered on attach, so an empty value opens the confirmation dialog at
        // once.
        onboardingViewModel.getFlagChosen().observe(getViewLifecycleOwner(), flagChosen -> {
            if (flagChosen.isEmpty()) {
                flagConfirmationComponent.dialogConfirmation(flag, regionFlagCode, getChildFragmentManager());
            }
        });
    }

    private boolean isDeviceAndPort() {
        int orientation = getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT && isPhone();
    }

    private boolean isPhone() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Counts as a phone when the longer side is at most 1920 raw pixels: 1080x1920 passes,
        // 1600x2560 does not.
        int maxDisplaySize = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        return  maxDisplaySize <= 1920 ;
    }

}
