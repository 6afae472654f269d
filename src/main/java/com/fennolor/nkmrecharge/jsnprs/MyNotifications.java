/*
 * Plain holder for a notification's integer id, name and file string, with constructors for a full
 * record or for one without an id.
 */
package com.fennolor.nkmrecharge.jsnprs;

public class MyNotifications
{

    int _id;
    String _name;
    String _file;

    // Empty constructor
    public MyNotifications()
    {

    }

    // constructor
    public MyNotifications(int keyId, String name, String file)
    {
        this._id = keyId;
        this._name = name;
        this._file = file;
    }

    // constructor
    public MyNotifications(String name, String file)
    {
        // Without a key the id keeps Java's default of 0, so a caller that needs a real id has to
        // call set_id afterwards.
        this._name = name;
        this._file = file;
    }

    public String get_file()
    {
        return _file;
    }

    public void set_file(String _file)
    {
        this._file = _file;
    }


    // getting ID
    public int get_id()
    {
        return this._id;
    }

    // setting id
    public void set_id(int id)
    {
        this._id = id;
    }

    // getting name
    public String get_name()
    {
        return this._name;
    }

    // setting name
    public void set_name(String name)
    {
        this._name = name;
    }

}
