/*
 * Shows a bottom sheet where the user either picks a stored profile from a grid or fills a form to
 * create one, then hands the chosen person to a close listener. onCreate wires the buttons and
 * calls showDialogProfileIdentification, which reads people from the view model's extractor and
 * either fills the list or falls through to the creation form. Saving runs buttonSaveOnClick, then
 * createProfile, checkPerson and checkAndSaveProfile, which inserts locally at once or first asks
 * the server through AddPersonTask. The result lives in the shared static Person.currentPerson and
 * is pushed to viewModel.setProfileChoose. Extractor calls are wrapped between open() and close().
 */
package features.profiles;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltano.games.presentation.menu.viewmodel.MenuViewModel;
import com.teltano.stimart.common.activities.ProfileIconPickerFragment;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.common.server.UpdatePerson;
import com.teltano.stimart.papy.R;
import com.teltano.stimart.utils.DatePickerFragment;
import com.teltano.stimart.utils.ProfileIcon;
import com.teltano.stimart.utils.ProfileIconListNewAdapter;
import com.teltano.stimart.utils.StimartConnectionConstants;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.server.Http;
import com.brimevel.platform.server.UpdatePersonTask;
import com.brimevel.tools.Tools;
import com.brimevel.tools.ui.ImageTextButton;
import com.brimevel.utils.BottomSheetDisplayType;
import com.brimevel.utils.BottomSheetProvider;
import com.brimevel.utils.StimartTextView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CloseEventListener;

public class ProfilesBottomSheet extends BottomSheetProvider implements ProfileIconPickerFragment.ProfileIconPickerRequester {

    /**
     * Result value that AddPersonTask.onPostExecute treats as a server-side duplicate rejection
     * rather than as a server id.
     */
    private static final String DUPLICATE_PERSON = "duplicatePerson";
    /**
     * Cap checked only for home or visit accounts in showDialogCreatePerson; with 3 or more stored
     * profiles the form is refused with a toast.
     */
    public static final int NB_MAX_PROFILE_FOR_PARTICULAR = 3;
    private static final String TAG = ProfilesBottomSheet.class.getSimpleName();
    private final MenuViewModel viewModel;
    private final Context context;
    private final FragmentManager fragmentManager;
    /**
     * Passed as alwaysIdentified to insertPersonLocally; when true the freshly inserted person
     * becomes Person.currentPerson there.
     */
    protected boolean personAlwaysIdentified;

    /**
     * Rebuilt from the database on each identification refresh; selectedPseudoIndex indexes into
     * it, while the adapter works on its own copy.
     */
    protected ArrayList< Person > people = new ArrayList <>();

    /**
     * -1 means no profile is selected; reset at every refresh of the list.
     */
    protected int selectedPseudoIndex = -1;
    protected SharedPreferences preferences;
    /**
     * Acts only as a holder for the picked date: createProfile reads day, month and year back from
     * its DatePicker, and a successful save clears it.
     */
    protected DatePickerDialog fromDatePickerDialog;
    protected boolean isCreationMode = false;
    private CloseEventListener closeEventListener;
    /**
     * Id of the last connected or created person, compared by isSamePerson to tell whether the
     * same profile was picked again.
     */
    protected Integer lastPersonId;
    protected RecyclerView listpseudo;
    protected AppManager appManager;
    Button birthdate;
    EditText firstname;
    EditText name;
    TabLayout tabLayout;
    /**
     * Date text shown on the birthdate button; empty means no date was picked, which decides both
     * validation and whether a birth date is stored.
     */
    private String birthDatePicker = "";
    ProfileIconListNewAdapter profileListAdapter;
    /**
     * Icon chosen while creating; cleared each time the creation flow starts and copied onto the
     * new Person in createProfile.
     */
    protected String iconRessourceSelected;



    /**
     * Layout and root id go to BottomSheetProvider; the fragment manager is kept to show the date
     * picker fragment.
     */
    public ProfilesBottomSheet(MenuViewModel viewModel, Context context, FragmentManager fragmentManager) {
        super(context, R.layout.dialog_profil, R.id.dialog_root, BottomSheetDisplayType.DEFAULT_DISPLAYING);
        this.viewModel = viewModel;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    public void setActionEventListener(final CloseEventListener eventListener) {
        this.closeEventListener = eventListener;
    }

    /**
     * Swaps the login list for the creation form; the return button appears only when at least one
     * profile exists, so a first profile cannot be backed out of this way.
     */
    void showCreation() {
        StimartTextView title = findViewById(R.id.profil_title);
        title.setText(getContext().getString(R.string.create_profil));
        if (people.size() != 0) {
            findViewById(R.id.return_button).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.layout_login).setVisibility(View.GONE);
        findViewById(R.id.layout_creation).setVisibility(View.VISIBLE);

        findViewById(R.id.dialog_root).setBackgroundColor(getContext().getResources().getColor(R.color.gray_extralight));
        this.rootViewGroup.setBackgroundDrawable(getContext().getResources().getDrawable(com.teltano.games.R.drawable.gray_rounded_background_bottomsheet));

        EditText name = findViewById(R.id.layout_creation).findViewById(R.id.name);
        EditText firstname = findViewById(R.id.layout_creation).findViewById(R.id.firstname);
        ScrollView scrollView = findViewById(R.id.layout_creation).findViewById(R.id.scroll_view_profile);
        setupScrollToEditText(scrollView, name);
        setupScrollToEditText(scrollView, firstname);
    }

    /**
     * On finger release the scroll view moves so the field sits 50 px below its top edge;
     * returning false lets the EditText still take focus and place the cursor.
     */
    private void setupScrollToEditText(final ScrollView scrollView, final EditText editText) {
        editText.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                scrollView.scrollTo(0, editText.getTop()-50);
            }
            return false;
        });
    }


    /**
     * Preferences and appManager must be set before profiles load, since checkAndSaveProfile reads
     * both; cancelling resets to the list view and leaves icon-edit mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        appManager = AppManager.getAppManager(getContext());

        initializeNewProfileButton();
        initializeReturnButton();

        this.setOnCancelListener(dialog -> {
            showLogin();
            if(profileListAdapter != null && profileListAdapter.isShowIconPicker()) {
                profileListAdapter.setShowIconPicker(false);
                // Each row is notified one by one so every row redraws without the icon-edit
                // state.
                for (int i = 0; i < profileListAdapter.getItemCount() ; i++) {
                    profileListAdapter.notifyItemChanged(i);
                }
            }
            Log.i(TAG, "setOnCancelListener: ");
        });
        showDialogProfileIdentification(null);
    }

    /**
     * In creation mode the pick only updates the preview and the pending icon; otherwise it is
     * stored locally for the current person and then sent by UpdatePersonTask on the thread pool,
     * and nothing happens with no current person.
     */
    @Override
    public void onProfileIconPicked(String iconResourceName) {
        if(isCreationMode) {
            this.iconRessourceSelected = iconResourceName;
            ProfileIcon profileIcon;
            profileIcon = findViewById(R.id.profile_icon_layout);
            profileIcon.setProfileIconWithRoundBackground(getContext().getResources().getIdentifier(iconResourceName, "drawable", getContext().getPackageName()));
        } else {
            if(Person.currentPerson != null) {
                saveProfileIcon(iconResourceName);
                UpdatePerson updatePersonProfile = new UpdatePerson(getContext(), viewModel.getExtractorGames(), Person.currentPerson, false);
                new UpdatePersonTask(getContext(), updatePersonProfile).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * showDialogCreatePerson declares JSONException, so the click handler rethrows it unchecked.
     */
    public void initializeNewProfileButton() {
        ImageTextButton newProfileButton = findViewById(R.id.new_profile_button);
        newProfileButton.setOnClickListener(v -> {
            try {
                showDialogCreatePerson();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
    }

    public void initializeReturnButton() {
        LinearLayout buttonReturn = findViewById(R.id.return_button);
        buttonReturn.setOnClickListener(v -> {
            showLogin();
        });
    }

    /**
     * Home and visit accounts are limited by the stored profile count, others open the form
     * directly; for example a count of 3 fails 3 < 3, shows the max-profile toast and leaves the
     * form closed. accountType is only logged.
     */
    public void showDialogCreatePerson() throws JSONException {

        String accountType = viewModel.getSharedPrefs().getString(Account.JSON_INSTITUTION_TYPE, null);
        iconRessourceSelected = null;
        Log.d(TAG, "accountType: " + accountType);
        Account account = Account.loadAccount(viewModel.getSharedPrefs());
        if(account.isHome() || account.isModeVisit()) {
            Log.i(TAG, "showDialogCreatePerson: account.isHome()");
            if(getNbCreatedProfile() < NB_MAX_PROFILE_FOR_PARTICULAR) initializeDialogCreateProfile();
            else Tools.showToastBackgroundWhite(getContext(), getContext().getString(com.teltano.stimart.R.string.max_profile_created));
        }else {
            Log.i(TAG, "showDialogCreatePerson: else");
            initializeDialogCreateProfile();
        }
    }

    /**
     * The picker callback formats the date and also seeds a DatePickerDialog with it purely so
     * createProfile can read it back; month is zero-based, so year 2010, month 2, day 5 gives
     * "2010-03-05".
     */
    public void showDatePickerDialog(View view) {
        Log.i(TAG, "showDatePickerDialog");

        DatePickerFragment currentDatePickerFragment = new DatePickerFragment((datePicker, year, month, day) -> {
            birthDatePicker = String.format(Locale.getDefault(),"%d-%02d-%02d",year, (month+1), day);
            fromDatePickerDialog = new DatePickerDialog(getContext(), null, year, month, day);
            birthdate.setText(birthDatePicker);
            birthdate.setTextColor(Color.BLACK);
        });
        currentDatePickerFragment.show(fragmentManager, "datePicker");
    }

    /**
     * Sets creation mode so onProfileIconPicked updates the preview, and caches the field views
     * that buttonSaveOnClick reads; the icon gets the default avatar with this sheet as the picker
     * requester.
     */
    public void initializeDialogCreateProfile() {
        Log.i(TAG, "initializeDialogCreateProfile");

        isCreationMode = true;
        showCreation();
        ProfileIcon profileIcon;
        profileIcon = findViewById(R.id.profile_icon_layout);

        firstname = (EditText) findViewById(R.id.firstname);
        name = (EditText) findViewById(R.id.name);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout_sex);
        birthdate = (Button) findViewById(R.id.picker_birthdate);
        birthdate.setOnClickListener(view -> {
            Log.i(TAG, "birthdateClick");
            showDatePickerDialog(view);
        });

        profileIcon.setProfileIconWithRoundBackground(R.drawable.avatar_default,ProfilesBottomSheet.this, ProfileIconListNewAdapter.unwrap(getContext()).getFragmentManager());

        // Cancel dismisses first, then resets the sheet to the list and reloads profiles so the
        // next show starts clean.
        findViewById(R.id.button_cancel).setOnClickListener(view -> {
            ProfilesBottomSheet.this.dismiss();
            isCreationMode = false;
            showLogin();
            initializeNewProfileButton();
            showDialogProfileIdentification(null);

        });

        findViewById(R.id.button_confirm).setOnClickListener(view -> {
            buttonSaveOnClick(view);
            // a refused profile leaves the form open, still creating
            if (!isShowing()) isCreationMode = false;
        });
    }

    /**
     * Builds the Person with or without a birth date, then saves it only if no stored person
     * shares its name and first name.
     */
    protected void createProfile(String firstname, String name, String sex, boolean createBirthdate){

        Person personToAdd;
        if (createBirthdate) {
            int dayOfBirth = -1;
            int monthOfBirth = -1;
            int yearOfBirth = -1;
            // The stored date is read from fromDatePickerDialog, which holds the picked date; the
            // birthDatePicker text only decides whether a date is created.
            if (fromDatePickerDialog != null) {
                // DatePicker months are zero-based, as Calendar months are, so the values pass to
                // Calendar.set unchanged; the time of day stays at the current time.
                dayOfBirth = fromDatePickerDialog.getDatePicker().getDayOfMonth();
                monthOfBirth = fromDatePickerDialog.getDatePicker().getMonth();
                yearOfBirth = fromDatePickerDialog.getDatePicker().getYear();
            }

            Calendar cal = Calendar.getInstance();
            cal.set(yearOfBirth, monthOfBirth, dayOfBirth);
            Date date = cal.getTime();

            personToAdd = new Person(firstname, name, date, sex);
        }
        else {
            personToAdd = new Person(firstname, name, null, sex);
        }

        personToAdd.setIconResourceName(iconRessourceSelected);
        // checkPerson returns the ok string when no duplicate exists, or a message that is shown
        // as a toast.
        String personexistString = checkPerson(personToAdd);
        if (personexistString.equals(getContext().getString(com.teltano.stimart.R.string.ok))) {
            checkAndSaveProfile(personToAdd);
            // Only this branch changes Person.currentPerson, which buttonSaveOnClick relies on to
            // detect success; in the server path the id is set later when AddPersonTask finishes.
            Person.currentPerson = personToAdd;
        } else {
            Tools.showToastBackgroundWhite(getContext(), personexistString);
        }
    }

    /**
     * Returns the sheet to the profile list, hides the return button and restores the list
     * background.
     */
    void showLogin() {
        StimartTextView title = findViewById(R.id.profil_title);
        title.setText(getContext().getString(R.string.select_profile));

        findViewById(R.id.return_button).setVisibility(View.GONE);
        findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_creation).setVisibility(View.GONE);

        this.rootViewGroup.setBackgroundDrawable(getContext().getResources().getDrawable(com.teltano.games.R.drawable.rounded_background_bottomsheet));
    }

    /**
     * originButton is only logged; an empty database shows a toast and goes to creation, otherwise
     * a grid is built, 2 columns in landscape and 1 in portrait.
     */
    public void showDialogProfileIdentification(View originButton) {

        Log.i(TAG, "showDialogProfileIdentification()");

        selectedPseudoIndex = -1;
        viewModel.getExtractorGames().open();
        people = new ArrayList<>(Arrays.asList(getPersons()));
        viewModel.getExtractorGames().close();

        if(people.size() == 0) {
            Log.d(TAG, "No profile registered");
            Tools.showToastBackgroundWhite(getContext(), getContext().getString(com.teltano.stimart.R.string.no_profil_register));
            try {
                showDialogCreatePerson();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.d(TAG, "set origin view for future redirection to " + originButton);
            listpseudo = findViewById(R.id.pseudo_list);

            boolean landscapeOrientation = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            listpseudo.setLayoutManager(new GridLayoutManager(getContext(), landscapeOrientation ? 2 : 1));
            listpseudo.setScrollbarFadingEnabled(false);
            // A pool size of 0 for view type 0 keeps no spare rows, so rows are inflated fresh
            // instead of reused.
            listpseudo.getRecycledViewPool().setMaxRecycledViews(0, 0);
            Log.i(TAG, "showDialogProfileIdentification: " + people);

            // The adapter gets a copy of people, so rows added to people later do not appear until
            // the list is rebuilt.
            profileListAdapter = new ProfileIconListNewAdapter(getContext(), new ArrayList<>(people), (view, position) -> {
                // Tapping a row selects it and connects at once; a position of -1 only shows the
                // please-select toast.
                profileListAdapter.selectItem(position);
                selectedPseudoIndex = profileListAdapter.getSelectedItemPos();
                Log.i("TRACK DEBUG", "TRACK 3 : "+ selectedPseudoIndex);
                if (selectedPseudoIndex ==-1) {
                    Tools.showToastBackgroundWhite(getContext(), getContext().getString(com.teltano.stimart.R.string.please_select_profile));
                } else {
                    connectToProfile();
                    if(profileListAdapter != null && profileListAdapter.isShowIconPicker()) {
                        profileListAdapter.setShowIconPicker(false);
                        for (int i = 0; i < profileListAdapter.getItemCount() ; i++) {
                            profileListAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }, landscapeOrientation);

            // On tablets a 2-column grid replaces the one above; forcing each row's height in
            // checkLayoutParams means a list 760 px high gives rows of 200 px.
            if (isDeviceATablet()) {
                RecyclerView recyclerViewTest = findViewById(com.teltano.stimart.R.id.pseudo_list);
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2) {
                    @Override
                    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                        // Each row of the grid takes a fixed fraction of the available height
                        lp.height = (int) (getHeight() / 3.8);

                        return true;
                    }
                };
                recyclerViewTest.setLayoutManager(layoutManager);
            }

            // A fresh adapter always opens outside icon-edit mode; the pencil then toggles it and
            // redraws every row.
            if(profileListAdapter.isShowIconPicker()) {
                profileListAdapter.setShowIconPicker(false);
                for (int i = 0; i < profileListAdapter.getItemCount() ; i++) {
                    profileListAdapter.notifyItemChanged(i);
                }
            }
            findViewById(R.id.pencil_image).setOnClickListener(view -> {
               profileListAdapter.setShowIconPicker(!profileListAdapter.isShowIconPicker());
               for (int i = 0; i < profileListAdapter.getItemCount() ; i++) {
                    profileListAdapter.notifyItemChanged(i);
                }
               });

            listpseudo.setAdapter(profileListAdapter);
        }
    }

    /**
     * Loads the selected person, closes the sheet and notifies the listener; returns true when the
     * same profile as last time was chosen.
     */
    public boolean connectToProfile() {
        boolean createPerson = isSamePerson();
        ProfilesBottomSheet.this.dismiss();
        if(closeEventListener != null) closeEventListener.eventListener(Person.currentPerson);
        return createPerson;
    }

    /**
     * Reloads the person by id from the database rather than using the list entry; for example
     * with lastPersonId 7, picking id 7 returns true, while picking id 9 returns false and stores
     * 9.
     */
    protected boolean isSamePerson() {
        viewModel.getExtractorGames().open();
        Person.currentPerson = viewModel.getExtractorGames().getResidentWithId(people.get(selectedPseudoIndex).getId());
        Log.i("TRACK DEBUG", "TRACK 1 : "+ Person.currentPerson);
        boolean samePerson = false;
        if (lastPersonId != null && lastPersonId == Person.currentPerson.getId()) {
            samePerson = true;
        } else {
            lastPersonId = Person.currentPerson.getId();
        }
        Log.d(TAG, "Person id : " + Person.currentPerson.getId());
        Log.d(TAG, "Person server id : " + Person.currentPerson.getServerId());
        viewModel.setProfileChoose(Person.currentPerson);
        viewModel.getExtractorGames().close();
        return samePerson;
    }
    /**
     * Caller must have opened the extractor, as showDialogProfileIdentification does.
     */
    protected Person[] getPersons() {
        return viewModel.getExtractorGames().getPersons(null);
    }

    /**
     * Validates name, first name, sex and birth date in that order and stops at the first failure
     * with a toast; sex and birth date checks both depend on the is_birthdate_optional resource.
     */
    protected void buttonSaveOnClick(View v) {

        String name = this.name.getText().toString().trim();
        String firstname = this.firstname.getText().toString().trim();

        if (name.equals("")) {
            Tools.showToastBackgroundWhite(getContext(), getContext().getString(com.teltano.stimart.R.string.wrong_name));
        } else if (firstname.equals("")) {
            Tools.showToastBackgroundWhite(getContext(), getContext().getString(com.teltano.stimart.R.string.wrong_firstname));
        } else {
            // Tab 1 maps to male, tab 2 to female; tab 0 or any other position leaves sex null.
            String sex = null;
            int selectedPosition = tabLayout.getSelectedTabPosition();
            switch (selectedPosition) {
                case 1: sex = Person.sexm; break;
                case 2: sex = Person.sexf; break;
            }

            if(sex == null && !Tools.isResourceTrue(getContext(), com.teltano.stimart.R.string.is_birthdate_optional)) {
                Tools.showToastBackgroundWhite(getContext(), getContext().getString(com.teltano.stimart.R.string.error_sex));
            } else if(birthDatePicker.equals("") && !Tools.isResourceTrue(getContext(), com.teltano.stimart.R.string.is_birthdate_optional)) {
                Tools.showToastBackgroundWhite(getContext(), getContext().getString(com.teltano.stimart.R.string.error_date_of_birth));
            } else {
                // A birth date is stored only when the user actually picked one.
                boolean createBirthdate = !birthDatePicker.equals("");

                Person personBefore = Person.currentPerson;
                createProfile(firstname, name, sex, createBirthdate );
                // A rejected profile (duplicate) leaves Person.currentPerson as it was.
                if (Person.currentPerson == personBefore) return;
                people.add(Person.currentPerson);
                lastPersonId = Person.currentPerson.getId();
                // The new person was just appended, so this index points at it for the log below.
                selectedPseudoIndex = people.indexOf(Person.currentPerson);
                Log.i(TAG, "buttonSaveOnClick: " + people.get(selectedPseudoIndex));

                ProfilesBottomSheet.this.dismiss();
                if (closeEventListener!=null) closeEventListener.eventListener(Person.currentPerson);

                // Clears the form so a reopened creation starts empty, with tab 0 as the unset
                // sex.
                this.firstname.setText("");
                this.name.setText("");
                this.birthdate.setText("");
                birthDatePicker = "";
                fromDatePickerDialog = null;
                tabLayout.getTabAt(0).select();

                //save current person in memory
                viewModel.setProfileChoose(Person.currentPerson);
            }
        }
    }

    /**
     * show and dismiss keep viewModel.profileDialogIsOpen matching the sheet's visibility.
     */
    @Override
    public void show() {
        super.show();
        viewModel.profileDialogIsOpen = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        viewModel.profileDialogIsOpen = false;
    }

    /**
     * Duplicates are judged by name and first name only; with no extractor the duplicate message
     * is returned, so creation is refused.
     */
    public String checkPerson(Person person) {
        Log.d(TAG, "checkPerson()");

        if(viewModel.getExtractorGames() != null) {
            viewModel.getExtractorGames().open();
            Person existPerson = viewModel.getExtractorGames().getResidentWithNameFirstname(person.getName(), person.getFirstName());
            viewModel.getExtractorGames().close();

            if(existPerson == null) return getContext().getString(R.string.ok);
        }

        return getContext().getString(com.teltano.stimart.R.string.duplicate_person);
    }

    /**
     * Count read from the database, used for the limit in showDialogCreatePerson.
     */
    protected int getNbCreatedProfile() {
        viewModel.getExtractorGames().open();
        int nbProfil = viewModel.getExtractorGames().getNumberProfileCreated();
        viewModel.getExtractorGames().close();
        Log.d(TAG, "nb profile : "+ nbProfil);
        return nbProfil;
    }
    /**
     * A user id of -1, no network or a restricted freemium app means the profile is inserted
     * locally at once; otherwise the server is asked first and the local insert follows in
     * AddPersonTask.
     */
    protected void checkAndSaveProfile(Person p) {
        int personId = Account.loadAccount(preferences).getUserId();
        if(!Http.isOnline(getContext()) || personId == -1 || appManager.isRestrictedFreemium()) {
            Log.i(TAG, "Pas internet ou pas compte");
            insertPersonLocally(p, personAlwaysIdentified, true);
        } else {
            Log.i(TAG, "Internet et compte");

            AddPersonTask task = new AddPersonTask( getContext());
            task.setPersonToAdd(p);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * insertPerson's return value becomes the person's local id before any caller reads it.
     */
    protected void insertPersonLocally(Person p, boolean alwaysIdentified, boolean showToast) {
        //Add person inside database
        viewModel.getExtractorGames().open();
        p.setId(viewModel.getExtractorGames().insertPerson(p));
        viewModel.getExtractorGames().close();

        if (showToast) {
            Tools.showToastBackgroundWhite(getContext(), getContext().getString(com.teltano.stimart.R.string.profil_created));
        }
        if (alwaysIdentified) {
            Person.currentPerson = p;
            Log.i("TRACK DEBUG", "TRACK 2 : "+ Person.currentPerson);
        }
    }

    /**
     * Assumes Person.currentPerson is set, which onProfileIconPicked checks; only the local record
     * changes here.
     */
    public void saveProfileIcon(String iconRessourceName) {

        Log.e(TAG, "SaveProfileIcon : " + iconRessourceName);
        Person.currentPerson.setIconResourceName(iconRessourceName);
        viewModel.getExtractorGames().open();
        viewModel.getExtractorGames().updateIcon(Person.currentPerson);
        viewModel.getExtractorGames().close();
    }

    /**
     * Inner task so it can reach the sheet's insertPersonLocally and personAlwaysIdentified;
     * setPersonToAdd must be called before executing.
     */
    public class AddPersonTask extends AsyncTask<Void, Void, String> {
        private static final String TAG = "AddPersonTask";
        Context context;

        Person personToAdd;

        public AddPersonTask(Context ctx) {
            context = ctx;
        }

        public void setPersonToAdd(Person p) {
            personToAdd = p;
        }

        @Override
        public void onPreExecute() {
            Log.d(TAG, "onPreExecute()");

            String toRead = getContext().getResources().getString(com.teltano.stimart.R.string.creating);
            SpannableString spannableString = new SpannableString(toRead);
            spannableString.setSpan(new RelativeSizeSpan(2), 0, spannableString.length(), 0);
        }

        /**
         * Runs the network call off the main thread; null means the request or parse failed.
         */
        @Override
        protected String doInBackground(Void... params) {
            Log.d(TAG, "doInBackground()");

            String result = addPerson(personToAdd);

            if(result != null) {
                Log.i("result = ", result);
                return result;
            } else {
                Log.i(TAG, "NO INTERNET");
                return result;
            }
        }
        @Override
        public void onProgressUpdate(Void... values) {
        }

        /**
         * On the main thread: a duplicate shows a toast and stores nothing, a server id is
         * attached before the local insert, and a null result still inserts locally without a
         * server id.
         */
        @Override
        public void onPostExecute(String result) {
            Log.d(TAG, "onPostExecute()");

            if(result != null) {
                if(result.equals(DUPLICATE_PERSON)) {
                    Tools.showToastBackgroundWhite(context, context.getString(com.teltano.stimart.R.string.duplicate_person));
                } else {
                    personToAdd.setServerId(result);
                    insertPersonLocally(personToAdd, personAlwaysIdentified, true);
                }
            } else {
                Log.i(TAG, "ALWAYS NO INTERNET");
                insertPersonLocally(personToAdd, personAlwaysIdentified, true);

            }
        }

    }

    /**
     * Any exception from the request or JSON parsing, or a missing "serverId" field, yields null,
     * which the task treats as offline.
     */
    public String addPerson(Person p) {
        Log.d(TAG, "addPerson()");
        String uuid = null;
        try {
            String path = StimartConnectionConstants.urlAddPerson(p, false);
            Log.d("path addPerson", path);
            String result = Http.queryServer(path);
            JSONObject obj = new JSONObject(result);
            try {
                Log.i(TAG, "JSONObject addPerson : " + obj);
                uuid = obj.getString("serverId");
            } catch (JSONException e2) {}

        }catch (Exception e) {
        e.printStackTrace();
        }
        return uuid;
    }
}
