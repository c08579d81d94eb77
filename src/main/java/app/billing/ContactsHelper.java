/*
 * Keeps one shared helper holding the ContentResolver of the first Context passed to getInstance.
 * It uses that resolver to read phone rows (id, display name, number) from the Contacts provider,
 * sorted by display name. The rows can be filtered by a substring of the name or the number.
 */
package app.billing;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class ContactsHelper {
    private static ContactsHelper instance;
    private ContentResolver resolver;

    /**
     * Later calls ignore their context and return the instance built on the first call.
     */
    public static ContactsHelper getInstance(Context context) {
        if (instance == null){
            instance = new ContactsHelper();
            instance.resolver = context.getContentResolver();
        }
        return instance;
    }

    public Cursor queryPhones(String filter) {
        Cursor cursor = null;
        String[] projection = {ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.DATA1 };
        try {
            // A null or empty filter lists every phone. Otherwise the filter becomes "%filter%",
            // so "55" matches any name or number containing 55.
            if(filter!=null && !filter.equals(""))
                cursor = this.resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, 
                        ContactsContract.Data.DISPLAY_NAME +" like ? or " + 
                        ContactsContract.CommonDataKinds.Phone.DATA1 + " like ?"
                        ,
                        new String[]{"%"+filter+"%", "%"+filter+"%"}, ContactsContract.Data.DISPLAY_NAME +" ASC");
            else
                cursor = this.resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null,
                        null, ContactsContract.Data.DISPLAY_NAME +" ASC");
        }catch(Exception e) {
            // On any exception the method returns null, so callers must null-check the cursor and
            // close it when done.
            e.printStackTrace();
        }
        return cursor;
    }

}
