/*
 * Lists user profiles built from ids saved in the private "VERIFICATION" preferences. It reads
 * either the "donnated" list or the "thnk" list, chosen by the "don" argument, which defaults to
 * true. onAttach picks the title from the same argument, and doLoadData sends a GetListedUsers
 * request whose script returns the id count together with users.get for those ids. The arguments
 * bundle must be set before the fragment attaches, since it is read there and during loads without
 * a null check.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.app.Activity;
import android.content.Context;

import com.renlaria.android.UserProfile;
import com.renlaria.android.VKApplication;
import com.renlaria.android.api.ListAPIRequest;
import com.renlaria.android.api.SimpleListCallback;
import com.renlaria.android.fragments.AbsUserListFragment;

public class ListDon extends AbsUserListFragment
{
    public ListDon()
    {
        setActionable(false);
    }

    @Override
    protected void doLoadData(int offset, int count)
    {
        // Each load builds a new request and keeps it in currentRequest. The script is rebuilt
        // from the preferences every time, so newly saved ids appear on the next load.
        currentRequest = new GetListedUsers(offset, count).setCallback(new SimpleListCallback<UserProfile>(this)).exec(getActivity());
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (getArguments().getBoolean("don",true)) {
            setTitle("Меценаты");
        } else {
            setTitle("Благодарность");
        }
        setEmptyText("Данные не получены");
    }

    public class GetListedUsers extends ListAPIRequest
    {
        /**
         * Field initializers run after super() and before the constructor body, so code is already
         * built when the constructor passes it on as a parameter.
         */
        String code="return {\"count\": "+getCVis()+", \"items\": API.users.get({\"user_ids\": \""+getLVis()+"\", \"fields\": \"online,verified,photo_100,photo_200,photo_50\"})};";

        /**
         * Counts positive ids, skips empty items and stops at -55555; a non-numeric item makes
         * Integer.parseInt throw. For example, "12,,-3,45,-55555,9" gives 2. The default ","
         * splits to an empty array, so the count is 0.
         */
        private int getCount() {
            String list = VKApplication.context.getSharedPreferences("VERIFICATION", Context.MODE_PRIVATE).getString("donnated", ",");
            String[] items = list.split(",");
            int count=0;
            for(String item: items){
                if(!item.isEmpty() && Integer.parseInt(item)>0) count++;
                if(!item.isEmpty() && Integer.parseInt(item)==-55555) break;
            }
            return count;
        }

        private int getCountTh() {
            String list = VKApplication.context.getSharedPreferences("VERIFICATION", Context.MODE_PRIVATE).getString("thnk", ",");
            String[] items = list.split(",");
            int count=0;
            for(String item: items){
                if(!item.isEmpty() && Integer.parseInt(item)>0) count++;
                if(!item.isEmpty() && Integer.parseInt(item)==-55555) break;
            }
            return count;
        }

        /**
         * Uses the same filter as getCount but joins the kept ids with commas. The final comma is
         * removed only when -55555 is reached, so "5,7" gives "5,7," while "5,7,-55555" gives
         * "5,7".
         */
        private String getNormalList() {
            String list = VKApplication.context.getSharedPreferences("VERIFICATION", Context.MODE_PRIVATE).getString("donnated", ",");
            String[] items = list.split(",");
            String newList="";
            for(String item: items){
                if(!item.isEmpty() && Integer.parseInt(item)>0) {
                    newList+=item;
                    newList+=",";
                }
                if(!item.isEmpty() && Integer.parseInt(item)==-55555){
                    newList=removeTrailingComma(newList); break;
                }
            }
            return newList;
        }

        /**
         * Keeps every positive id up to -55555, as getCountTh counts them, then drops the final
         * comma: "5,,-3,7" gives "5,7".
         */
        private String getThnklList() {
            String list = VKApplication.context.getSharedPreferences("VERIFICATION", Context.MODE_PRIVATE).getString("thnk", ",");
            String[] items = list.split(",");
            String newList="";
            for(String item: items){
                if(!item.isEmpty() && Integer.parseInt(item)>0) {
                    newList+=item;
                    newList+=",";
                }
                if(!item.isEmpty() && Integer.parseInt(item)==-55555) break;
            }
            return removeTrailingComma(newList);
        }

        /**
         * Strips at most one trailing comma; null and empty text come back unchanged, and "a,,"
         * becomes "a,".
         */
        public String removeTrailingComma(String text) {
            if ((text != null) && (text.length() > 0) && (text.charAt(text.length() - 1) == ','))
            {
                text = text.substring(0, text.length() - 1);
            }
            return text;
        }

        private int getCVis(){
            int c;
            // getCVis and getLVis read the same argument with the same default, so the count and
            // the id list in code always come from one preference key.
            if (ListDon.this.getArguments().getBoolean("don", true))
                c=getCount();
            else
                c=getCountTh();

            return c;
        }

        private String getLVis(){
            String l;
            if (ListDon.this.getArguments().getBoolean("don", true))
                l=getNormalList();
            else
                l=getThnklList();

            return l;
        }

        public GetListedUsers(int offset, int count)
        {
            super("execute", UserProfile.class);
            // The request runs the execute method with the script built above, and sends offset
            // and count as further parameters.
            param("code", code).param("offset", offset).param("count", count);
        }
    }
}
