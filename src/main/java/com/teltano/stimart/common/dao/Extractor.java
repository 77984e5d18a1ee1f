package com.teltano.stimart.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltano.stimart.common.models.Person;
import com.teltano.stimart.utils.DatabaseObserver;
import com.teltano.stimart.utils.ObserverType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Data access of the app's database (DatabaseHelper): the persons. ExtractorGames adds the results
 * and the per-game data. Every Extractor of the process shares one connection, so open() and
 * close() only mark the use of the database: the connection stays open for the other users.
 * Observers are told of the changes of persons on the main thread.
 */
public class Extractor {

    private static final String TAG = "Extractor";
    private static final String BIRTHDATE_FORMAT = "yyyy-MM-dd";

    protected final Context context;
    protected final DatabaseHelper databaseHelper;
    protected SQLiteDatabase database;

    public Extractor(Context context) {
        this.context = context;
        this.databaseHelper = DatabaseHelper.getInstance(context);
    }

    public Context getContext() {
        return context;
    }

    public void open() {
        database = databaseHelper.getWritableDatabase();
    }

    /**
     * Ends a use of the database. The shared connection is kept for the other extractors and
     * threads.
     */
    public void close() {
    }

    protected SQLiteDatabase db() {
        SQLiteDatabase db = database;
        if (db == null || !db.isOpen()) {
            db = databaseHelper.getWritableDatabase();
            database = db;
        }
        return db;
    }

    /* ---------------- observers ---------------- */

    public void addObserver(DatabaseObserver observer) {
        if (!databaseHelper.observers.contains(observer)) {
            databaseHelper.observers.add(observer);
        }
    }

    public void removeObserver(DatabaseObserver observer) {
        databaseHelper.observers.remove(observer);
    }

    protected void notifyObservers(final ObserverType type, final Person person) {
        Runnable notification = () -> {
            for (DatabaseObserver observer : databaseHelper.observers) {
                observer.onDatabaseChanged(type, person);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notification.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notification);
        }
    }

    /* ---------------- persons ---------------- */

    protected static Person cursorToPerson(Cursor c) {
        String birthdate = c.getString(c.getColumnIndexOrThrow("birthdate"));
        Person person = new Person(c.getString(c.getColumnIndexOrThrow("firstname")),
                c.getString(c.getColumnIndexOrThrow("name")), parseBirthdate(birthdate),
                c.getString(c.getColumnIndexOrThrow("sex")));
        person.setId(c.getInt(c.getColumnIndexOrThrow("id")));
        person.setServerId(c.getString(c.getColumnIndexOrThrow("serverId")));
        person.setConflictId(c.getString(c.getColumnIndexOrThrow("conflictId")));
        person.setRole(c.getString(c.getColumnIndexOrThrow("role")));
        person.setIconResourceName(c.getString(c.getColumnIndexOrThrow("icon")));
        person.setFavoriteGames(c.getString(c.getColumnIndexOrThrow("favoriteGames")));
        person.setAnimator(c.getInt(c.getColumnIndexOrThrow("animator")) != 0);
        return person;
    }

    private static java.util.Date parseBirthdate(String birthdate) {
        if (birthdate == null || birthdate.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(BIRTHDATE_FORMAT, Locale.US).parse(birthdate);
        } catch (ParseException e) {
            return null;
        }
    }

    private static ContentValues personValues(Person person) {
        ContentValues values = new ContentValues();
        values.put("name", person.getName());
        values.put("firstname", person.getFirstName());
        values.put("birthdate", person.getBirthDateString());
        values.put("sex", person.getSex());
        values.put("role", person.getRole());
        values.put("icon", person.getIconResourceName());
        values.put("favoriteGames", person.getFavoriteGames());
        values.put("animator", person.isAnimator() ? 1 : 0);
        return values;
    }

    private Person[] queryPersons(String selection, String[] selectionArgs) {
        List<Person> persons = new ArrayList<>();
        try (Cursor c = db().query(DatabaseHelper.TABLE_PERSON, null, selection, selectionArgs, null, null, "id ASC")) {
            while (c.moveToNext()) {
                persons.add(cursorToPerson(c));
            }
        }
        return persons.toArray(new Person[0]);
    }

    private Person queryPerson(String selection, String[] selectionArgs) {
        Person[] persons = queryPersons(selection, selectionArgs);
        return persons.length > 0 ? persons[0] : null;
    }

    /**
     * The persons matching a SQL condition (e.g. "serverId is null"); all of them with null.
     */
    public Person[] getPersons(String sqlWhere) {
        return queryPersons(sqlWhere, null);
    }

    public Person getPersonById(int id) {
        return queryPerson("id = ?", new String[]{String.valueOf(id)});
    }

    public Person getResidentWithId(int id) {
        return getPersonById(id);
    }

    public boolean checkIfPersonExists(int id) {
        return getPersonById(id) != null;
    }

    public Person getResidentWithNameFirstname(String name, String firstname) {
        if (name == null || firstname == null) {
            return null;
        }
        return queryPerson("name = ? AND firstname = ?", new String[]{name, firstname});
    }

    public Person getResidentWithServerId(String serverId) {
        if (serverId == null) {
            return null;
        }
        return queryPerson("serverId = ?", new String[]{serverId});
    }

    /** Local ids of all persons, in the order of creation. */
    public int[] getIds() {
        Person[] persons = getPersons(null);
        int[] ids = new int[persons.length];
        for (int i = 0; i < persons.length; i++) {
            ids[i] = persons[i].getId();
        }
        return ids;
    }

    /** "Firstname Name" of all persons, in the order of getIds(). */
    public String[] getPseudos() {
        Person[] persons = getPersons(null);
        String[] pseudos = new String[persons.length];
        for (int i = 0; i < persons.length; i++) {
            pseudos[i] = persons[i].getNameAndFirstname();
        }
        return pseudos;
    }

    /**
     * Server id to local id of the persons known to the server (matching the SQL condition when
     * one is given).
     */
    public Hashtable<Integer, Integer> getPersonsServerId(String sqlWhere) {
        Hashtable<Integer, Integer> table = new Hashtable<>();
        for (Person person : getPersons(sqlWhere)) {
            Integer serverId = parseServerId(person.getServerId());
            if (serverId != null) {
                table.put(serverId, person.getId());
            }
        }
        return table;
    }

    /**
     * Local id to server id of the persons known to the server (matching the SQL condition when
     * one is given). Persons without a server id are absent.
     */
    public Hashtable<Integer, Integer> getServerIdByLocalId(String sqlWhere) {
        Hashtable<Integer, Integer> table = new Hashtable<>();
        for (Person person : getPersons(sqlWhere)) {
            Integer serverId = parseServerId(person.getServerId());
            if (serverId != null) {
                table.put(person.getId(), serverId);
            }
        }
        return table;
    }

    protected static Integer parseServerId(String serverId) {
        if (serverId == null) {
            return null;
        }
        try {
            return Integer.parseInt(serverId.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Stores a new person (with its server id when it has one); returns its local id. */
    public int insertPerson(Person person) {
        ContentValues values = personValues(person);
        values.put("serverId", person.getServerId());
        values.put("conflictId", person.getConflictId());
        long id = db().insert(DatabaseHelper.TABLE_PERSON, null, values);
        Log.d(TAG, "insertPerson " + person + " -> " + id);
        if (id != -1) {
            person.setId((int) id);
            notifyObservers(ObserverType.PERSON_ADDED, person);
        }
        return (int) id;
    }

    /** Updates the stored person of the same local id (not its server or conflict id). */
    public void updatePerson(Person person) {
        int rows = db().update(DatabaseHelper.TABLE_PERSON, personValues(person), "id = ?",
                new String[]{String.valueOf(person.getId())});
        if (rows > 0) {
            notifyObservers(ObserverType.PERSON_UPDATED, person);
        }
    }

    public void updateIcon(Person person) {
        ContentValues values = new ContentValues();
        values.put("icon", person.getIconResourceName());
        int rows = db().update(DatabaseHelper.TABLE_PERSON, values, "id = ?",
                new String[]{String.valueOf(person.getId())});
        if (rows > 0) {
            notifyObservers(ObserverType.PERSON_UPDATED, person);
        }
    }

    /**
     * Updates the stored person from a person sent by the server: the row of the same server id,
     * else the row of the same name and first name, which then takes the server id. The favourite
     * games stay as stored; the icon too when the server sends none.
     */
    public void updatePersonWithServerId(Person person) {
        ContentValues values = new ContentValues();
        values.put("name", person.getName());
        values.put("firstname", person.getFirstName());
        values.put("birthdate", person.getBirthDateString());
        values.put("sex", person.getSex());
        values.put("role", person.getRole());
        values.put("animator", person.isAnimator() ? 1 : 0);
        if (person.hasIcon()) {
            values.put("icon", person.getIconResourceName());
        }
        int rows = 0;
        if (person.getServerId() != null) {
            rows = db().update(DatabaseHelper.TABLE_PERSON, values, "serverId = ?", new String[]{person.getServerId()});
        }
        if (rows == 0 && person.getName() != null && person.getFirstName() != null) {
            values.put("serverId", person.getServerId());
            rows = db().update(DatabaseHelper.TABLE_PERSON, values, "name = ? AND firstname = ?",
                    new String[]{person.getName(), person.getFirstName()});
        }
        if (rows > 0) {
            Person stored = person.getServerId() != null ? getResidentWithServerId(person.getServerId()) : null;
            notifyObservers(ObserverType.PERSON_UPDATED, stored != null ? stored : person);
        }
    }

    /**
     * Deletes the person of that local id, or, for a person that has no local id (sent by the
     * server), the person of that server id. Its results stay.
     */
    public void deletePerson(Person person) {
        int rows;
        if (person.getId() > 0) {
            rows = db().delete(DatabaseHelper.TABLE_PERSON, "id = ?", new String[]{String.valueOf(person.getId())});
        } else if (person.getServerId() != null) {
            rows = db().delete(DatabaseHelper.TABLE_PERSON, "serverId = ?", new String[]{person.getServerId()});
        } else {
            rows = 0;
        }
        if (rows > 0) {
            if (Person.currentPerson != null && (Person.currentPerson.getId() == person.getId()
                    || (person.getServerId() != null && person.getServerId().equals(Person.currentPerson.getServerId())))) {
                Person.currentPerson = null;
            }
            notifyObservers(ObserverType.PERSON_DELETED, person);
        }
    }

    public void setServerId(Person person, String serverId) {
        ContentValues values = new ContentValues();
        values.put("serverId", serverId);
        db().update(DatabaseHelper.TABLE_PERSON, values, "id = ?", new String[]{String.valueOf(person.getId())});
        person.setServerId(serverId);
        if (Person.currentPerson != null && Person.currentPerson != person && Person.currentPerson.getId() == person.getId()) {
            Person.currentPerson.setServerId(serverId);
        }
    }

    public void setConflictId(Person person, String conflictId) {
        ContentValues values = new ContentValues();
        values.put("conflictId", conflictId);
        db().update(DatabaseHelper.TABLE_PERSON, values, "id = ?", new String[]{String.valueOf(person.getId())});
        person.setConflictId(conflictId);
    }

    public void removeConflictId(Person person) {
        ContentValues values = new ContentValues();
        values.putNull("conflictId");
        db().update(DatabaseHelper.TABLE_PERSON, values, "id = ?", new String[]{String.valueOf(person.getId())});
        person.setConflictId(null);
    }

    /** Number of persons (profiles) of the device. */
    public int getNumberProfileCreated() {
        try (Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + DatabaseHelper.TABLE_PERSON, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
