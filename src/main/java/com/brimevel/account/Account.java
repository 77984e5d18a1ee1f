/*
 * Holds the user's account profile and subscription status as one shared instance. That instance
 * is filled from server JSON, stored as a JSON string in SharedPreferences, and read through
 * getters that turn null into an empty string. loadAccount and updateAccount both work on the
 * lazily created shared instance and merge a JSONObject into it through setAccount, where any key
 * absent from the JSON keeps the current value. saveInSP writes the reverse mapping from toJson
 * under the "account" preference key. The public constructors build separate, unshared instances
 * that carry sign-up data, and toStringForUrl turns any instance into query parameters.
 * Subscription checks combine the mode string, the optional subscription state and a yyyy-MM-dd
 * end date compared against the current day.
 */
package com.brimevel.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brimevel.tools.Tools;
import com.example.dynseolibrary.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Account {

    public static final String TAG = "Account";

    /**
     * Preference key under which saveInSP stores and loadAccount reads the whole account as one
     * JSON string.
     */
    public static final String SHARED_PREFS_ACCOUNT = "account";
    /**
     * Compared by isModeVisit and isModeSubscription; setAccount falls back to MODE_VISIT whenever
     * the merged mode is empty.
     */
    public static final String MODE_VISIT = "visit";
    public static final String MODE_SUBSCRIPTION = "subscription";

    /**
     * The shared instance handed out by getAccount; code outside the class reaches it only through
     * loadAccount and updateAccount.
     */
    private static Account accountSingleton;
    /**
     * Set by loadAccount once a stored string has been found, so later loads skip preferences;
     * while nothing is stored it stays false and each load looks again.
     */
    private static boolean hasBeenLoaded = false;
    /**
     * Kept in memory only: neither toJson nor setAccount touches it, so it reads false again after
     * the process restarts.
     */
    private boolean pendingPurchase = false;

    /**
     * Keys shared by setAccount, which reads them, and toJson, which writes them; JSON_PASSWORD
     * and JSON_INSTITUTION_NAME are only ever read.
     */
    public static String JSON_EMAIL = "email";
    public static String JSON_PSEUDO = "pseudo";
    public static String JSON_PASSWORD = "password";
    public static String JSON_NAME = "name";
    public static String JSON_FIRST_NAME = "firstname";
    public static String JSON_CONTACT_NAME = "contactName";
    public static String JSON_ADDRESS = "address";
    public static String JSON_INSTITUTION = "institution";
    public static String JSON_INSTITUTION_TYPE = "type";
    public static String JSON_INSTITUTION_ID = "institutionId";
    public static String JSON_INSTITUTION_NAME = "institutionName";
    public static String JSON_COMMUNITY_NAME = "communityName";
    public static String JSON_COMMUNITY_TYPE = "communityType";
    public static String JSON_COMMUNITY_ID = "communityId"; // 0 : no community
    public static String JSON_COMMUNITY_CODE= "communityCode";
    public static String JSON_CITY = "city";
    public static String JSON_ZIP = "zip";
    public static String JSON_PHONE_NUMBER = "phoneNumber";
    public static String JSON_CODE = "code";
    public static String JSON_USER_ID = "userId";
    public static String JSON_RANDOM = "random";
    public static String JSON_MODE = "mode";
    public static String JSON_SUBS_PURCHASE_TOKEN = "subsPurchaseToken";
    public static String JSON_SUBSCRIPTION_STATE = "subscriptionState";
    public static String JSON_BEGIN_SUBSCRIPTION = "beginSubscription";
    public static String JSON_END_SUBSCRIPTION = "endSubscription";
    public static String JSON_RECEIVE_NEWS_LETTER = "receiveNewsLetter";
    public static String JSON_RECEIVE_STATS_LETTER = "receiveStatsLetter";
    public static String JSON_RECEIVE_END_SUBSCRIPTION_LETTER = "receiveEndSubscriptionLetter";
    public static String JSON_LAST_PB_CONNECTION_DATE = "lastPbConnectionDate";

    /**
     * The dates are kept as strings: beginSubscription and endSubscription in yyyy-MM-dd form, and
     * lastPbConnectionDate in the form produced by Tools.dateTimeToString.
     */
    private String email, pseudo, password, name, firstName, contactName, address, city, zip, code,
            phoneNumber, institution, institutionType, subsPurchaseToken, subscriptionState, communityName,
            communityType, communityCode, mode, beginSubscription, endSubscription, lastPbConnectionDate;
    /**
     * Package-private flags that start as true on every instance and are always sent as Y or N by
     * toStringForUrl.
     */
    boolean receiveEndSubscriptionLetter = true, receiveNewsletter = true, receiveStatsLetter = true;

    /**
     * Only the private constructor sets this to -1; the public constructors leave it at 0.
     */
    private int userId;
    private int institutionId;
    private int communityId;
    private String random;

    /**
     * Used only by getAccount. It gives the shared instance an empty mode and a subscription
     * window from today to seven days later, so isDateValid on a fresh instance holds for that
     * week.
     */
    private Account() {
        super();
        userId = -1;
        mode = "";
        beginSubscription = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        setEndSubscriptionDefault();
    }

    /**
     * Base of the public constructors, which all chain to it directly or indirectly. Fields it
     * skips stay null, so endSubscription is null and isDateValid returns false on these
     * instances.
     */
    public Account(String email, String password, String name, String firstName, String code,
                   boolean receiveNewsletter) {
        super();
        this.email = email;
        this.password = password;
        this.name = name;
        this.firstName = firstName;
        this.code = code;
        this.receiveNewsletter = receiveNewsletter;
    }

    /**
     * Calendar.add on DAY_OF_WEEK moves the date by whole days and rolls over month and year. For
     * example, the 28th of a 30-day month gives the 5th of the next month.
     */
    private void setEndSubscriptionDefault() {
        SimpleDateFormat simpleDateFormatYMD = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_WEEK, 7);
        endSubscription =  simpleDateFormatYMD.format(c.getTime());
    }

    /**
     * Each optX call passes the current field as fallback, so a key missing from the JSON leaves
     * that field unchanged instead of clearing it. A partial server reply can therefore be laid
     * over stored data.
     */
    private void setAccount(JSONObject json) {
        this.email = json.optString(JSON_EMAIL, this.email);
        this.pseudo = json.optString(JSON_PSEUDO, this.pseudo);
        this.password = json.optString(JSON_PASSWORD, this.password);
        this.name = json.optString(JSON_NAME, this.name);
        this.firstName = json.optString(JSON_FIRST_NAME, this.firstName);
        this.contactName = json.optString(JSON_CONTACT_NAME, this.contactName);
        this.address = json.optString(JSON_ADDRESS, this.address);
        // institutionName is read first and then overridden by institution, so the institution key
        // wins when both are present; toJson writes only institution.
        this.institution = json.optString(JSON_INSTITUTION_NAME, this.institution);
        this.institution = json.optString(JSON_INSTITUTION, this.institution);
        this.institutionType = json.optString(JSON_INSTITUTION_TYPE, this.institutionType);
        this.institutionId = json.optInt(JSON_INSTITUTION_ID, this.institutionId);
        this.communityName = json.optString(JSON_COMMUNITY_NAME, this.communityName);
        this.communityType = json.optString(JSON_COMMUNITY_TYPE, this.communityType);
        this.communityId = json.optInt(JSON_COMMUNITY_ID, this.communityId);
        this.communityCode = json.optString(JSON_COMMUNITY_CODE, this.communityCode);
        this.city = json.optString(JSON_CITY, this.city);
        this.zip = json.optString(JSON_ZIP, this.zip);
        this.phoneNumber = json.optString(JSON_PHONE_NUMBER, this.phoneNumber);
        this.code = json.optString(JSON_CODE, this.code);
        this.userId = json.optInt(JSON_USER_ID, this.userId);
        this.random = json.optString(JSON_RANDOM, this.random);
        this.mode = json.optString(JSON_MODE, this.mode);
        // An empty or missing mode becomes visit, so isModeEmpty is false after any merge.
        if (this.mode == null || this.mode.equals("")) this.mode = MODE_VISIT;
        this.subsPurchaseToken = json.optString(JSON_SUBS_PURCHASE_TOKEN, this.subsPurchaseToken);
        this.subscriptionState = json.optString(JSON_SUBSCRIPTION_STATE, this.subscriptionState);
        SimpleDateFormat simpleDateFormatYMD = new SimpleDateFormat("yyyy-MM-dd");
        this.beginSubscription = json.optString(JSON_BEGIN_SUBSCRIPTION, this.beginSubscription);
        // An empty begin date becomes today, and an empty end date becomes today plus seven days,
        // as in the private constructor, so isDateValid finds a parsable end date after a merge.
        if (this.beginSubscription == null || this.beginSubscription.equals("")) this.beginSubscription = simpleDateFormatYMD.format(new Date());
        this.endSubscription = json.optString(JSON_END_SUBSCRIPTION, this.endSubscription);
        if (this.endSubscription == null || this.endSubscription.equals("")) setEndSubscriptionDefault();
        this.lastPbConnectionDate = json.optString(JSON_LAST_PB_CONNECTION_DATE, this.lastPbConnectionDate);
        this.receiveEndSubscriptionLetter = json.optBoolean(JSON_RECEIVE_END_SUBSCRIPTION_LETTER, this.receiveEndSubscriptionLetter);
        this.receiveNewsletter = json.optBoolean(JSON_RECEIVE_NEWS_LETTER, this.receiveNewsletter);
        this.receiveStatsLetter = json.optBoolean(JSON_RECEIVE_STATS_LETTER, this.receiveStatsLetter);

        Log.d(TAG, "Account: " + toString());
    }

    /**
     * Double-checked locking on the class object: the inner null test stops two threads that both
     * passed the outer test from creating two instances.
     */
    private static Account getAccount() {
        if (accountSingleton == null) {
            synchronized (Account.class) {
                if (accountSingleton == null) {
                    accountSingleton = new Account();
                }
            }
        }
        return accountSingleton;
    }

    /**
     * Merges into the shared instance but does not persist it; callers whose change must outlive
     * the process follow with saveInSP.
     */
    public static Account updateAccount(JSONObject json) {
        Account account = Account.getAccount();
        account.setAccount(json);

        return account;
    }

    /**
     * Merges preferences only on the first call that finds a stored string. Later calls return the
     * in-memory instance as it is, so edits made directly to the preference after that are not
     * seen.
     */
    public static Account loadAccount(SharedPreferences sp) {
        Account account = Account.getAccount();
        if (!hasBeenLoaded) {
            String accountString = sp.getString(SHARED_PREFS_ACCOUNT, null);
            Log.d("ACCOUNT", "accountString found : " + (accountString != null));
            if (accountString != null) {
                try {
                    // A malformed string is only logged here, and the instance keeps its
                    // constructor defaults.
                    account.setAccount(new JSONObject(accountString));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Set even when parsing failed, so a corrupt string is not parsed again on each
                // call.
                hasBeenLoaded = true;
            }
        }

        return account;
    }

    /**
     * Pseudonym sign-up: name and first name stay null, and the three letter flags come from the
     * arguments.
     */
    public Account(String email, String password, String pseudo, String code,
                   boolean receiveEndSubscriptionLetter, boolean receiveNewsletter, boolean receiveStatsLetter) {
        this(email, password, null, null, code, receiveNewsletter);
        this.pseudo = pseudo;
        this.receiveEndSubscriptionLetter = receiveEndSubscriptionLetter;
        this.receiveStatsLetter = receiveStatsLetter;
    }

    /**
     * Personal sign-up with an address; code stays null and the newsletter flag starts as false.
     */
    public Account(String email, String password, String name, String firstName, String address,
                   String institution, String institutionType, String city, String zip,
                   String phoneNumber) {
        this(email, password, name, firstName, null, false);
        this.address = address;
        this.institution = institution;
        this.institutionType = institutionType;
        this.city = city;
        this.zip = zip;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Institution sign-up: the name goes into the institution field, which toJson writes and
     * toStringForUrl sends as institutionName.
     */
    public Account(String institutionName, String institutionType, String city, String zip, String phoneNumber, String email, String password, String code, boolean receiveEndSubscriptionLetter, boolean receiveNewsletter, boolean receiveStatsLetter){
        this(email, password, null, null, code, receiveNewsletter);
        this.institution = institutionName;
        this.institutionType = institutionType;
        this.city = city;
        this.zip = zip;
        this.phoneNumber = phoneNumber;
        this.receiveEndSubscriptionLetter = receiveEndSubscriptionLetter;
        this.receiveStatsLetter = receiveStatsLetter;

    }

    /**
     * Chains to the address constructor with null name and first name, then adds the contact name.
     */
    public Account(String email, String password, String contactName,
                   String address, String institution, String institutionType, String city,
                   String zip, String phoneNumber) {
        this(email, password, null, null, address, institution, institutionType, city, zip,
                phoneNumber);
        this.contactName = contactName;
    }

    /**
     * org.json's put with a null value removes the key, so null fields are absent from the stored
     * string, and on reload setAccount keeps whatever the instance already holds for them.
     * Password and pendingPurchase are not written.
     */
    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_EMAIL, email);
        json.put(JSON_PSEUDO, pseudo);
        json.put(JSON_NAME, name);
        json.put(JSON_FIRST_NAME, firstName);
        json.put(JSON_CONTACT_NAME, contactName);
        json.put(JSON_ADDRESS, address);
        json.put(JSON_INSTITUTION, institution);
        json.put(JSON_INSTITUTION_TYPE, institutionType);
        json.put(JSON_INSTITUTION_ID, institutionId);
        json.put(JSON_COMMUNITY_NAME, communityName);
        json.put(JSON_COMMUNITY_TYPE, communityType);
        json.put(JSON_COMMUNITY_ID, communityId);
        json.put(JSON_COMMUNITY_CODE, communityCode);
        json.put(JSON_CITY, city);
        json.put(JSON_ZIP, zip);
        json.put(JSON_PHONE_NUMBER, phoneNumber);
        json.put(JSON_CODE, code);
        json.put(JSON_USER_ID, userId);
        json.put(JSON_RANDOM, random);
        json.put(JSON_MODE, mode);
        json.put(JSON_SUBS_PURCHASE_TOKEN, subsPurchaseToken);
        json.put(JSON_SUBSCRIPTION_STATE, subscriptionState);
        json.put(JSON_BEGIN_SUBSCRIPTION, beginSubscription);
        json.put(JSON_END_SUBSCRIPTION, endSubscription);
        json.put(JSON_LAST_PB_CONNECTION_DATE, lastPbConnectionDate);
        json.put(JSON_RECEIVE_END_SUBSCRIPTION_LETTER, receiveEndSubscriptionLetter);
        json.put(JSON_RECEIVE_NEWS_LETTER, receiveNewsletter);
        json.put(JSON_RECEIVE_STATS_LETTER, receiveStatsLetter);
        return json;
    }

    /**
     * toJson runs first, so a JSONException leaves the stored preference untouched; apply then
     * commits the edit asynchronously.
     */
    public void saveInSP(SharedPreferences sp) throws JSONException {
        JSONObject json = toJson();
        Log.d(TAG, "saveInSP " + this);
        sp.edit().putString(SHARED_PREFS_ACCOUNT, json.toString()).apply();
    }

    /**
     * Like every String getter but getRandom, maps null to "" so callers can compare without null
     * checks.
     */
    public String getEmail() {
        return email != null?email:"";
    }

    public String getPseudo() {
        return pseudo != null?pseudo:"";
    }

    public String getName() {
        return name != null?name:"";
    }

    public String getFirstName() {
        return firstName != null?firstName:"";
    }

    public String getContactName() {
        return contactName != null?contactName:"";
    }

    public String getAddress() {
        return address != null?address:"";
    }

    public String getCommunityName() {
        return communityName != null?communityName:"";
    }

    public String getCommunityType() {
        return communityType != null?communityType:"";
    }

    public int getCommunityId() {
        return communityId;
    }

    public String getCommunityCode() {
        return communityCode != null?communityCode:"";
    }

    public String getCity() {
        return city != null?city:"";
    }

    public String getZip() {
        return zip != null?zip:"";
    }

    public String getPhoneNumber() {
        return phoneNumber != null?phoneNumber:"";
    }

    public String getPassword() {
        return password != null?password:"";
    }

    public String getCode() {
        return code != null?code:"";
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Unlike the other String getters, returns null while no random value has been merged.
     */
    public String getRandom() {
        return random;
    }

    public String getMode() {
        return mode != null?mode:"";
    }

    public String getSubsPurchaseToken() {
        return subsPurchaseToken != null?subsPurchaseToken:"";
    }

    /**
     * getSubsPurchaseToken returns "" both when unset and when empty; this gives a single true or
     * false for a usable token.
     */
    public boolean hasPurchaseToken(){
        return subsPurchaseToken != null && !subsPurchaseToken.equals("");
    }

    public String getSubscriptionState() {
        return subscriptionState != null?subscriptionState:"";
    }

    public String getBeginSubscription() {
        return beginSubscription != null?beginSubscription:"";
    }

    public boolean isPendingPurchase() {
        return pendingPurchase;
    }

    public String getLastPbConnectionDate() {
        return lastPbConnectionDate != null?lastPbConnectionDate:"";
    }

    /**
     * A missing date counts as older, so an account whose date was never stamped always qualifies.
     * Otherwise the parsing and the year comparison are left to Tools.
     */
    public boolean isLastPbConnectionDateOlderThan(int year){
        if (lastPbConnectionDate == null || lastPbConnectionDate.equals("")) return true;
        return Tools.isOlderThan(Tools.parseDateComplete(lastPbConnectionDate), new Date(), year);
    }

    public String getInstitution() {
        return institution != null?institution:"";
    }

    public String getInstitutionType() {
        return institutionType != null?institutionType:"";
    }

    public int getInstitutionId() {
        return institutionId;
    }

    public String getEndSubscription() {
        return endSubscription != null?endSubscription:"";
    }

    /**
     * Home accounts show their pseudo and all others their institution; a null type counts as not
     * home.
     */
    public String getInstitutionOrPseudo() {
        if (isHome()) return getPseudo();
        else return getInstitution();
    }

    /**
     * Exact, case-sensitive match on "HOME".
     */
    public boolean isHome() {
        return institutionType != null && institutionType.equals("HOME");
    }

    /**
     * Any positive id counts, so 0 and negative ids both mean no community.
     */
    public boolean isInACommunity(){
        return communityId > 0;
    }

    /**
     * Case-sensitive match on "family"; independent of communityId.
     */
    public boolean isInAFamily(){
        return communityType != null && communityType.equals("family");
    }

    /**
     * After a merge, only setMode can make this true again, because setAccount replaces an empty
     * mode with visit.
     */
    public boolean isModeEmpty() {
        return mode == null || mode.equals("");
    }

    public boolean isModeVisit() {
        return (mode != null && mode.equals(MODE_VISIT));
    }

    /**
     * Prefix match, so any mode that begins with "freemium" counts, not just the exact word.
     */
    public boolean isModeFreemium(){
        return mode != null && mode.startsWith("freemium");
    }

    public boolean isModeSubscription() {
        return (mode != null && mode.equals(MODE_SUBSCRIPTION));
    }

    public boolean isReceiveEndSubscriptionLetter() {
        return receiveEndSubscriptionLetter;
    }

    public boolean isReceiveNewsletter() {
        return receiveNewsletter;
    }

    public boolean isReceiveStatsLetter() {
        return receiveStatsLetter;
    }

    /**
     * Needs an unexpired end date and a state that is null, empty or exactly "OK"; any other state
     * fails even with a future end date.
     */
    public boolean isSubscriptionValid() {
        return isDateValid() && (subscriptionState == null || subscriptionState.equals("") || subscriptionState.equals("OK"));
    }

    /**
     * A delay of 0 compares against the current moment without shifting it.
     */
    public boolean isDateValid(){return isDateValid(0);}

    public boolean isDateValid(int delay) {
        // we "simulate" delay days after the now date : if now + 7 days (for example)
        // is after expiration date
        // then subscription is not valid
        Log.i(TAG, "expiration is set to :  "+endSubscription);
        // A null or empty end date fails at once, without parsing.
        if (endSubscription != null && !endSubscription.isEmpty()) {
            Date today;
            try {
                // The parsed end date is midnight at the start of that day, while today carries
                // the current time, so before alone would fail on the last day itself.
                Date expirationDate = new SimpleDateFormat("yyyy-MM-dd").parse(endSubscription);
                Calendar calendar = Calendar.getInstance();
                // Shifts the moment by whole days; a negative delay moves it back.
                if (delay != 0) {
                    calendar.add(Calendar.DAY_OF_WEEK, delay);
                }
                today = calendar.getTime();
                Log.d(TAG, String.format("isDateValid: true if today (%s) is before %s", today,expirationDate.toString()));
                // Example: end day D, now D at 15:00. That is not before midnight of D, but it is
                // the same day, so the result is valid. With delay 7 and end D+5, the shifted D+7
                // is after the end day, so the result is invalid.
                return today.before(expirationDate) || DateUtils.isSameDay(today, expirationDate);
            } catch (ParseException e) {
                Log.d(TAG, "isDateValid: end subscription date parse error");
                // A malformed end date reaches callers such as isSubscriptionValid as an unchecked
                // exception rather than as false.
                throw new RuntimeException(e.getMessage());
            }
        } else {
            return false;
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstName(String firstname) {
        this.firstName = firstname;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    public void setInstitutionType(String institutionType) {
        this.institutionType = institutionType;
    }

    public void setInstitutionId(int institutionId) { this.institutionId = institutionId; }

    public void setCommunityName(String communityName) {this.communityName = communityName; }

    public void setCommunityType(String communityType) {this.communityType = communityType; }

    public void setCommunityId(int communityId) {this.communityId = communityId; }

    public void setCommunityCode(String communityCode) {this.communityCode = communityCode;}

    public void setCity(String city) {
        this.city = city;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * No visit fallback here, unlike setAccount, so an empty or null mode is kept as given.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setSubsPurchaseToken(String subsPurchaseToken) {
        this.subsPurchaseToken = subsPurchaseToken;
    }

    public void setSubscriptionState(String subscriptionState) {
        this.subscriptionState = subscriptionState;
    }

    public void setBeginSubscription(String beginSubscription) {
        this.beginSubscription = beginSubscription;
    }

    public void setEndSubscription(String endSubscription) {
        this.endSubscription = endSubscription;
    }

    /**
     * Held in memory only, since toJson leaves it out.
     */
    public void setPendingPurchase(boolean pendingPurchase) {
        this.pendingPurchase = pendingPurchase;
    }

    /**
     * Stamps the current time through Tools.dateTimeToString, which
     * isLastPbConnectionDateOlderThan reads back through Tools.parseDateComplete. It reaches
     * preferences only at the next saveInSP.
     */
    public void setLastPbConnectionDate() {
        this.lastPbConnectionDate = Tools.dateTimeToString(new Date());
    }

    public void setReceiveEndSubscriptionLetter(boolean receiveEndSubscriptionLetter) {
        this.receiveEndSubscriptionLetter = receiveEndSubscriptionLetter;
    }

    public void setReceiveNewsletter(boolean receiveNewsletter) {
        this.receiveNewsletter = receiveNewsletter;
    }

    public void setReceiveStatsLetter(boolean receiveStatsLetter) {
        this.receiveStatsLetter = receiveStatsLetter;
    }

    /**
     * Each parameter starts with '&', so the result also begins with '&' and is appended after
     * existing query parameters. Several names differ from the JSON keys, for example zipCode,
     * phone and newsLetter.
     */
    public String toStringForUrl() {
        String accountString = "";
        // Email is always sent, even as an empty value, and is encoded with the Charset overload
        // outside the try.
        accountString += "&email=" + URLEncoder.encode(getEmail(), StandardCharsets.UTF_8);
        try {
            String pseudo = getPseudo();
            // Empty values are left out, so a field the getters turn into "" does not appear in
            // the query at all.
            if (!pseudo.equals(""))
                accountString += "&pseudo=" + URLEncoder.encode(pseudo, "UTF-8");
            String password = getPassword();
            if (!password.equals(""))
                accountString += "&password=" + URLEncoder.encode(password, "UTF-8");
            String institutionType = getInstitutionType();
            if (!institutionType.equals(""))
                accountString += "&institutionType=" + URLEncoder.encode(institutionType, "UTF-8");
            String institutionName = getInstitution();
            if (!institutionName.equals(""))
                accountString += "&institutionName=" + URLEncoder.encode(institutionName, "UTF-8");
            String city = getCity();
            if (!city.equals("")) accountString += "&city=" + URLEncoder.encode(city, "UTF-8");
            String address = getAddress();
            if (!address.equals(""))
                accountString += "&address=" + URLEncoder.encode(address, "UTF-8");
            String name = getName();
            if (name != null && !name.equals(""))
                accountString += "&name=" + URLEncoder.encode(name, "UTF-8");

            String firstName = getFirstName();
            if (!firstName.equals(""))
                accountString += "&firstname=" + URLEncoder.encode(firstName, "UTF-8");

            String contactName = getContactName();
            if (!contactName.equals(""))
                accountString += "&contactName=" + URLEncoder.encode(contactName, "UTF-8");

            // The three letter flags are always sent, so even an otherwise empty account yields
            // email plus these three parameters.
            accountString += "&endSubscriptionLetter=" + (receiveEndSubscriptionLetter ? "Y" : "N");
            accountString += "&newsLetter=" + (receiveNewsletter ? "Y" : "N");
            accountString += "&statsLetter=" + (receiveStatsLetter ? "Y" : "N");

            String code = getCode();
            if (!code.equals(""))
                accountString += "&code=" + URLEncoder.encode(code, "UTF-8");

            String zipCode = getZip();
            if (!zipCode.equals(""))
                accountString += "&zipCode=" + URLEncoder.encode(zipCode, "UTF-8");

            String phone = getPhoneNumber();
            if (!phone.equals(""))
                accountString += "&phone=" + URLEncoder.encode(phone, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Parameters appended before the failure stay in the string that is returned.
            e.printStackTrace();
        }
        return accountString;
    }

    /**
     * Lists only four identifying fields, leaving out password and purchase token; setAccount and
     * saveInSP log through it.
     */
    @Override
    public String toString() {
        return "Account{" +
                "email=" + email + "," +
                "pseudo=" + pseudo + "," +
                "institution=" + institution + "," +
                "institutionType=" + institutionType +
                '}';
    }

    /**
     * True for an empty email or one equal to the freemium_email resource string, compared
     * case-sensitively.
     */
    public boolean hasNoAccount(Context context){
        return getEmail().equals("") || getEmail().equals(context.getResources().getString(R.string.freemium_email));
    }
}
