package model;

/** The home-page articles chosen for one customer (UserCusDao.update). */
public class UserCusInfo {
    public long cusId;
    /** comma separated article ids */
    public String articleIds = "";
}
