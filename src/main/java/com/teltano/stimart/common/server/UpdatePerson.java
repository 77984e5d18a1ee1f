/*
 * Implements GenericActionInterface to update or delete one person on the server and then apply
 * the same change locally. doAction first runs managerPerson's sendNewPersons and getPersons, then
 * looks the person up locally by id. It copies the stored server id before building the update URL
 * with the delete flag. The outcome is kept in returnValue, set to 0 on success or to a code
 * through onError, and endOfAction turns it into the result string.
 */
package com.teltano.stimart.common.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.teltano.stimart.common.dao.Extractor;
import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.common.models.PersonManager;
import com.teltano.stimart.utils.StimartConnectionConstants;
import com.brimevel.platform.GenericActionInterface;
import com.brimevel.platform.server.Http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class can update playerManager in database
 * on the android dispositive or on the server
 *
 * playerManager can be deleted or updated
 *
 */

public class UpdatePerson implements GenericActionInterface {

    private static String TAG = "UpdatePerson";

    /**
     * The person to update or delete, supplied by the caller; doAction overwrites its server id
     * with the one from the local record.
     */
    Person personManager;

    Extractor extractor;
    PersonManager managerPerson;

    Context context;
    SharedPreferences sharedPref;

    /**
     * Chooses deletion over update in both the server URL and the local follow-up, and picks the D
     * or U suffix of a successful result.
     */
    boolean delete;
    /**
     * Result code: 0 success, 19 duplicate, 41 unknown local id, 99 other error; it starts at 0 as
     * an int field default.
     */
    int returnValue;
    /** Constructor of UpdatePerson
     *  @param context The context of calling activity
     *  @param extrator The dao class to manage Stimart database
     *  @param personManager The personManager to update
     */

    public UpdatePerson(Context context, Extractor extrator, Person personManager, boolean delete) {
        this.context =  context;
        this.extractor = extrator;
        managerPerson = new PersonManager(extractor);
        this.personManager = personManager;
        this.delete = delete;
    }

    @Override
    public boolean authorizedAction(){
        return true;
    }

    @Override
    public void doAction() {
        Log.i(TAG, "ID PERSON : "+personManager.getId());
        managerPerson.sendNewPersons(context);
        managerPerson.getPersons();

        // Existence and server id are read with the extractor open, and it is closed again before
        // the network call.
        extractor.open();
        boolean idExist = extractor.checkIfPersonExists(personManager.getId());
        Person personTmp = extractor.getPersonById(personManager.getId());
        extractor.close();
        if(idExist){
            Log.d(TAG,"modifying person");
            personManager.setServerId(personTmp.getServerId());
            try {
                String url = StimartConnectionConstants.urlUpdatePerson(personManager, delete);
                Log.i("URL", ""+url);
                String serverResponse = Http.queryServer(url);
                Log.i("serverResponse", ""+ serverResponse);
                try {
                    JSONObject json = new JSONObject(serverResponse);
                    String errorMessage = json.optString("error");
                    if(!errorMessage.equals("")){
                        // Only the duplicatePerson error gets its own code; any other non-empty
                        // error maps to 99.
                        int errCode = 99;
                        if (errorMessage.equals("duplicatePerson")){
                            errCode = 19;
                        }
                        onError(errCode);
                    } else {
                        Log.i("UpdatePerson", "person updated");
                        // The local database is changed only after the server reports no error.
                        extractor.open();
                        if(delete) {
                            extractor.deletePerson(personManager);
                        } else {
                            extractor.updatePerson(personManager);
                        }
                        returnValue = 0;
                        extractor.close();
                    }
                    Log.e(TAG, serverResponse);

                    Log.e(TAG," returnCode : "+returnValue);
                }catch (JSONException e){
                    // response is not JSON, reported as other error
                    onError(99);
                }
            } catch(Exception e) {
                // Any other exception, including a failure while building the URL, is reported as
                // code 99.
                Log.e(TAG,"urlError, couldn't encode in UTF-8");
                Log.e("Exception", "" + e.getMessage());
                onError(99);
            }

        } else {
            // The person id is not in the local database even after the pull, so code 41 is
            // returned.
            onError(41);
        }
    }

    @Override
    public String endOfAction() {
        String r = String.valueOf(returnValue);
        if(returnValue == 0){
            // For example, a successful delete returns 0D and an update returns 0U, while errors
            // return only the number, such as 19.
            r += delete ? "D" : "U";
        }
        return r;
    }

    @Override
    public void onError(int errorCode) {
        // Codes other than 19, 41 and 99 leave returnValue unchanged.
        switch (errorCode) {
            case 19:
                returnValue = 19; // duplicate person
                break;
            case 41:
                returnValue = 41; // modify or delete : id inconnue
                break;
            case 99:
                returnValue = 99; // other error
                break;
        }
    }

    @Override
    public void onActionSuccess(int nbrResults) {
        //Not used
    }

    @Override
    public void onActionFailure() {
        //Not used
    }

}
