package com.jalvitra.visitorcheckerapp3.rest.showlist;

import java.util.Date;

/**
 * One visit as the server lists it in getvisitlist's msg; Gson fills the fields by name.
 */
public class VisitFormData {
    private String userPhone;
    private Date createDateTime;
    /**
     * The count arrives as a string and is kept as text for display.
     */
    private String visitorCnt;

    public String getUserPhone() {
        return userPhone;
    }

    public Date getCreateDateTime() {
        return createDateTime;
    }

    public String getVisitorCnt() {
        return visitorCnt;
    }
}
