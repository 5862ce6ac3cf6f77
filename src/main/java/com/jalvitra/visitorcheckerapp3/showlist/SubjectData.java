/*
 * Holds one entry's phone number, creation date and visitor count (as text), each assigned by the
 * constructor.
 */
package com.jalvitra.visitorcheckerapp3.showlist;

import java.util.Date;

public class SubjectData {
    String userPhone;
    Date   createdDate;
    String visitorCnt;

    public SubjectData(String userPhone, Date createdDate, String visitorCnt) {
        this.userPhone = userPhone;
        this.createdDate = createdDate;
        this.visitorCnt = visitorCnt;
    }
}
