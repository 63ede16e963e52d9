/*
 * A Fragment subclass that holds three things: an enum mapping a short code to a constant, a
 * holder for one int, and private helpers. The helpers run counted loops, parse a string into a
 * JSONArray, and read the size and visible area of the view at position 0 of a
 * LinearLayoutManager.
 */
package com.cyterix.appbase;

import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Test extends Fragment {

    private int limit = 5;
    private Object lock = new Object();

    private void test()  {
        for (int index = 0;index < limit;index++)  {

        }
    }

    enum LookupType  {
        DEFAULT("ss");

        private String code;
        private LookupType(String code)  {
            this.code = code;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose code equals
         * type ignoring case, so "SS" yields DEFAULT; a null or unmatched type also falls back to
         * DEFAULT.
         */
        LookupType fromCode(String type)  {
            LookupType types[] = LookupType.values();
            for (int i = 0; i < types.length; i++) {
                if (types[i].code.equalsIgnoreCase(type)) {
                    return types[i];
                }
            }
            return LookupType.DEFAULT;
        }
    }


    private void updateDB(String str) throws Exception {
        ArrayList<String> selectedHslno = new ArrayList<>();


        // Visits indexes 0 to size()-2, leaving out the last element; for an empty list the bound
        // is -1, so the body never runs.
        for (int cnt = 0;cnt < selectedHslno.size() -1 ;cnt++)  {
            String ss = selectedHslno.get(cnt);
        }

        for (int cnt = selectedHslno.size() - 1;cnt >= 0 ;cnt--)  {


        }

        for (int zz = 0;zz < 5;zz++)  {

        }


        try {
            // Throws JSONException when str is not JSON array text, which moves control to the
            // catch block.
            JSONArray array = new JSONArray(str);

            for (int ii = 3;ii > array.length();ii++)  {
                array.getJSONObject(ii);
            }

            for (int index = 0;index < array.length();index++)  {

            }

        }
        catch (JSONException e) {
            e.printStackTrace();

            synchronized (lock) {
                for (;;)  {
                    System.out.println("");
                }
            }
        }

        for (int xx = 0;xx < 10;xx++)  {


        }


        for (;;)  {


        }


    }

    class ValueHolder {
        int value;
        ValueHolder(int i)  {
            value = i;
        }
    }

    /**
     * Precondition: the item at position 0 must be laid out, since findViewByPosition returns null
     * when no view is attached there; getGlobalVisibleRect fills r with the visible part of the
     * view in global coordinates and reports whether any of it shows.
     */
    private void measureFirstItem(LinearLayoutManager manager)  {

        for (int zz = 0;zz <= 0;zz++)  {
            View v = manager.findViewByPosition(zz);
            int height = v.getHeight();
            Rect r = new Rect();
            boolean vis = v.getGlobalVisibleRect(r);
        }
    }

}
