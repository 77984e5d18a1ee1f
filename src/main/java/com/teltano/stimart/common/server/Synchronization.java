/*
 * Base for the SynchroInterface steps of StimArt. It pushes locally created persons to the server,
 * pulls the server's person list into the local database through an Extractor, and calls the
 * end-of-synchronization URL. Every server call goes through Http.queryServer, and a null result
 * is recorded as no network in the internet flag. sendNewPersons creates an Extractor if none is
 * set, but getPersons and the two exist methods use the current one unchecked, so setExtractor or
 * sendNewPersons must run first. The remaining interface methods have empty bodies here.
 */
package com.teltano.stimart.common.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.teltano.stimart.R;
import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.StimartConnectionConstants;
import com.brimevel.account.Account;
import com.brimevel.platform.AppManager;
import com.brimevel.platform.SynchroInterface;
import com.brimevel.platform.server.ConnectionConstants;
import com.brimevel.platform.server.Http;
import com.brimevel.tools.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for the synchronization of StimArt application with API server
 *
 * New persons are sent to the server and persons are received from the server
 *
 */

public abstract class Synchronization implements SynchroInterface {

    /**
     * Value of typeOfSynchro that marks a data synchronization; endOfSynchro compares against it
     * to choose the end URL.
     */
    static final String IS_SYNCHRO_DATA = "data";
    protected Context context;
    protected SharedPreferences sharedPrefs;

    String typeOfSynchro;
    protected String codeForEndOfSynchro;

    /**
     * Set by endOfSynchro and getPersons: true when the last server query returned a response,
     * false when Http.queryServer returned null.
     */
    protected boolean internet;

    /**
     * Shared database access, either injected through setExtractor or created lazily by
     * sendNewPersons.
     */
    protected Extractor extractor;

    protected static String TAG = "Synchronization";

    /**
     * Constructor for Synchronization objects
     *
     * @param context
     *          Calling activity context
     */
    public Synchronization(Context context, SharedPreferences sharedPrefs, String typeOfSynchro, String extractorType){
        this(context, sharedPrefs, typeOfSynchro);
    }

    public Synchronization(Context context, SharedPreferences sharedPrefs, String typeOfSynchro){
        this.sharedPrefs = sharedPrefs;
        this.context = context;
        this.typeOfSynchro = typeOfSynchro;
    }

    @Override
    public boolean authorizeSynchro(){
        // Delegates the decision to the AppManager singleton, keyed by this synchronization's
        // type.
        return AppManager.getAppManager().authorizeSynchro(this.typeOfSynchro);
    }

    @Override
    public String endOfSynchro() {
        // if use code, send code
        String codeToSend = null;
        // The synchro_res_use_code resource decides whether the account code is sent; when it is
        // false, codeToSend stays null.
        boolean useCode = Tools.isResourceTrue(context, R.string.synchro_res_use_code);
        if(useCode){
            Account account = Account.loadAccount(sharedPrefs);
            codeToSend = account.getCode();
        }

        String pathEndOfSynchro = ConnectionConstants.urlSynchroEnd(typeOfSynchro.equals(IS_SYNCHRO_DATA), useCode, codeToSend);
        Log.i(TAG, "pathEndOfSynchro : " + pathEndOfSynchro);

        String responseEndOfSynchro = Http.queryServer(pathEndOfSynchro);
        // A null response means no connection. A response that is not JSON keeps internet true but
        // skips setAccountData, and the raw response is still returned to the caller.
        if (responseEndOfSynchro != null) {
            Log.i(TAG, "INTERNET OK");
            Log.i(TAG, "responseEndOfSynchro : " + responseEndOfSynchro);
            internet = true;
            try {
                JSONObject jobj = new JSONObject(responseEndOfSynchro);
                ConnectionConstants.setAccountData(jobj, sharedPrefs);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.i(TAG, "NO INTERNET");
            internet = false;
        }

        return responseEndOfSynchro;
    }

    @Override
    public void doSynchro(int num) throws Exception{

    }

    public void sendNewPersons(Context context){

        Log.d(TAG,"sendNewPersons()");
        if(extractor == null){
            extractor = new Extractor(context);
        }
        extractor.open();
        // Persons without a serverId are those the server has not accepted yet, so each loop pass
        // tries to register one of them.
        Person[] playerToSends = this.extractor.getPersons("serverId is null");

        for(int i = 0; i<playerToSends.length; i++) {
            Person playerToSend = playerToSends[i];
            System.out.println("player to send : "+playerToSend);
            try {
                String path = StimartConnectionConstants.urlAddPerson(playerToSend, true);
                Log.e("sendn", playerToSend.toString());
                Log.e("sendpath",path);
                String response = Http.queryServer(path);
                if (response != null) {
                    Log.e("sendresponse", response);
                    try {
                        JSONObject jsonRes = new JSONObject(response);
                        try {
                            // getString throws JSONException when the key is missing, which drives
                            // the fallback chain: first store a serverId, otherwise record a
                            // conflictId, otherwise handle a conflict resolution.
                            String id = jsonRes.getString("serverId");
                            Log.e("serverId", id);
                            if (id != null) {
                                extractor.setServerId(playerToSend, id);
                            }
                        } catch (JSONException e) {
                            try {
                                String conflictId = jsonRes.getString("conflictId");
                                if (conflictId != null) {
                                    extractor.setConflictId(playerToSend, conflictId);
                                    Log.i("conflictId", conflictId);
                                }
                            } catch (JSONException e2){
                                try {
                                    // A resolution is read only for a person that already carries
                                    // a conflictId from an earlier run; the response must then
                                    // hold a person object whose solved field says how the
                                    // conflict ended.
                                    if(playerToSend.getConflictId() != null) {
                                        // RESPONSE
                                        Log.i("TAG", playerToSend.getConflictId());
                                        String sRes = jsonRes.getString("person");
                                        Log.i("response", sRes);
                                        jsonRes = new JSONObject(sRes);
                                        //ANSWER
                                        String answer = jsonRes.getString("solved");
                                        Log.i("answer", answer);
                                        // Only a Merge answer overwrites the local fields with the
                                        // server's values. With any other answer the local data is
                                        // kept, but in both cases the server id is stored and the
                                        // conflict id removed.
                                        if (answer.equals("Merge")) {
                                            playerToSend.setRole(jsonRes.optString("role"));
                                            playerToSend.setName(jsonRes.optString("name"));
                                            playerToSend.setFirstname(jsonRes.optString("firstname"));
                                            playerToSend.setBirthdate(Tools.parseDate(jsonRes.optString("birthdate")));
                                            playerToSend.setSex(jsonRes.optString("sex"));
                                        }
                                        extractor.setServerId(playerToSend, jsonRes.optString("serverId"));
                                        Log.v(TAG, "sendNewPersons() - remove conflictId");
                                        extractor.removeConflictId(playerToSend);
                                    }
                                }catch (JSONException e3){
                                    e3.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // A failure for one person is printed and the loop moves to the next person, so
                // one bad record does not stop the others.
                e.printStackTrace();
            }
        }
        extractor.close();
        Log.e(TAG, "sendNewPersons finished");
    }

    public void getPersons(){
        Log.d(TAG, "getPersons()");

        String path = StimartConnectionConstants.urlSynchroPersons();
        Log.e(TAG, "getPath - "+path);

        String response = Http.queryServer(path);
        Log.e(TAG,"server response - "+response);
        if (response != null) {
            Log.i(TAG, "INTERNET OK");
            internet = true;
            try {
                // open db
                extractor.open();

                JSONArray jobs = new JSONArray(response);
                Log.e(TAG, "JSON array: " + jobs);
                int length = jobs.length();
                Log.e(TAG, "JSON array length = " + length);
                JSONObject job;
                for (int i = 0; i < length; i++) {
                    job = jobs.getJSONObject(i);
                    Person player = new Person(job);

                    // getString throws if active is missing, and any JSONException in this loop
                    // ends processing of the remaining entries.
                    String active = job.getString("active");

                    if(active.equals("I")){
                        boolean existPlayerWithServerId = existPlayerWithServerId(player);
                        if(existPlayerWithServerId){
                            Log.v(TAG, "getPersons() - delete person inactif");
                            extractor.deletePerson(player);
                        }
                    } else if(active.equals("A")) {
                        // insert if unknown by server id and by name/firstname, otherwise update
                        if (!existPlayerWithServerId(player) && !existPlayerWithNameFirstname(player)) {
                            Log.v(TAG, "getPersons() - add person ok");
                            extractor.insertPerson(player);
                        } else {
                            Log.v(TAG, "getPersons() - update person");
                            extractor.updatePersonWithServerId(player);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                extractor.close();
            }
        } else {
            Log.i(TAG, "NO INTERNET");
            internet = false;
        }
    }


    /**
     * Needs the extractor open; a person counts as existing when any record with the same name and
     * firstname is returned, whatever its server id.
     */
    public boolean existPlayerWithNameFirstname(Person personPlayer){
        boolean existPlayer = false;
        Log.i(TAG, "existPlayerWithNameFirstname()");
        // GET PLAYER WITH THAT NAME AND FIRSTNAME
        Person thisPlayer = extractor.getResidentWithNameFirstname(personPlayer.getName(), personPlayer.getFirstName());
        if(thisPlayer != null ){
            existPlayer = true;
        }
        return existPlayer;
    }

    /**
     * Needs the extractor open; getPersons uses it both to delete inactive persons and to decide
     * between insert and update for active ones.
     */
    public boolean existPlayerWithServerId(Person personPlayer){
        boolean existPlayer = false;
        Log.i(TAG,"existPlayerWithServerId()");
        // GET PLAYER WITH THAT SERVER ID
        Person thisPlayer = extractor.getResidentWithServerId(personPlayer.getServerId());
        if(thisPlayer != null ){
            existPlayer = true;
        }
        return existPlayer;
    }

    /**
     * Must be called before getPersons unless sendNewPersons has already created an extractor.
     */
    public void setExtractor(Extractor extractor) {
        this.extractor = extractor;
    }

    @Override
    public void onSynchroSuccess(int nbrResults) {

    }

    @Override
    public void onSynchroFailure() {

    }

    @Override
    public void manageResultOfResourcesDownload() {

    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void nextStepSynchro() throws Exception {

    }
}
