/*
 * Immutable record of one activity entry, built by AerReporting.reportActivity. Type and category
 * hold AerReporting's int codes, and the creation time is stamped in the constructor, so it marks
 * when the object was made.
 */
package aer;

import java.util.Date;

public class AerReport {
    private final int _type;
    private final int _activityCategory;
    private final String _title;
    private final String _message;
    private final Date _created;

    AerReport(int type,int category,String title, String message) {
     _type = type;
     _activityCategory = category;
     _title = title;
     _message = message;
     _created = new Date();
    }
    
    Date created() {
        return _created;
    }
    
    String getMessage() {
     return _message;   
    }
    
    String getTitle() {
        return _title;
    }
    
    int getActivityCategory() {
        return _activityCategory;
    }
    
    int getType() {
        return _type;
    }
}
