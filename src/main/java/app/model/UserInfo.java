package app.model;

import java.util.Date;

/** The user's profile as UserStore reads it from the stored settings. */
public class UserInfo {
    public long uid;
    public String uidText = "";
    /** image versions: head, banner, WeChat QR code */
    public int headImg;
    public int bannerImg;
    public int wxQrInd;
    public String tel = "";
    public String uName = "";
    public String city = "";
    public String province = "";
    public String coName = "";
    public String desc = "";
    public String zyz = "";
    public long coId;
    public long areaId;
    /** comma separated push tags */
    public String pushTags = "";
    public Date periodOfUse;
    public int isHlyAgent;
    public int balance;
    public int hlyCoins;
    public long agentId;
    public int isSysAgent;
    public int roleType;
}
