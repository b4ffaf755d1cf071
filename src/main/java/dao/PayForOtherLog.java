package dao;

import data.JsonEntity;

/** A record of a purchase made for another person (getPayForOtherLog "list"), with PayLog's fields. Not stored locally. */
public class PayForOtherLog extends PayLog {

    @Override
    public JsonEntity newInstance() {
        return new PayForOtherLog();
    }

    @Override
    public JsonEntity[] newArray(int size) {
        return new PayForOtherLog[size];
    }
}
