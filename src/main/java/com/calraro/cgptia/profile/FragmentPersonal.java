/*
 * Shows a company profile's personal details as a label/value list on one page of a sticky view
 * pager. newInstance packs the tab position and the UserModel into the fragment arguments, and
 * onCreateView reads them back and inflates the layout. initControl then adds a blank header row,
 * builds the adapter and attaches the base-class scroll listener. createListAdapter emits one row
 * per profile field through convertToListItems, followed by partner rows whose labels depend on
 * the form of organisation and whose detail depends on the viewer's stored user type.
 */
package com.calraro.cgptia.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calraro.cgptia.R;
import com.calraro.cgptia.StickyViewPager.ListViewFragment;
import com.calraro.cgptia.model.UserModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPersonal extends ListViewFragment
{
    /**
     * The profile being shown; set from the arguments in each onCreateView and replaced by an
     * empty UserModel in onDestroyView.
     */
    private UserModel userModel;

    /**
     * Values go into the arguments bundle rather than fields so the framework can hand them back
     * when it re-creates the fragment; UserModel must therefore be Serializable.
     */
    public static Fragment newInstance(int position, UserModel userModel) 
    {
        FragmentPersonal f = new FragmentPersonal();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("user", userModel);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup container,Bundle savedInstanceState) 
    {
        // Because the model is re-read here every time, the empty model left by onDestroyView is
        // replaced as soon as the view is rebuilt.
        mPosition = getArguments().getInt("position");
        userModel = (UserModel) getArguments().getSerializable("user");
        mInflater = aInflater;
        mView = mInflater.inflate(R.layout.profile_personal_activity, container, false);
        initControl(mInflater);
        return mView;
    }

    private void initControl(LayoutInflater aInflater) 
    {
        mListView = (ListView) mView.findViewById(R.id.listview);
        // The placeholder is inflated against the list for correct layout params but not attached,
        // then added as a header, so it occupies the top of the list and every data row starts
        // below it.
        View placeHolderView = aInflater.inflate(R.layout.header_placeholder, mListView, false);
        mListView.addHeaderView(placeHolderView);
        // An exception while building rows is only printed; in that case the list keeps no adapter
        // and the scroll listener is not attached.
        try {
            setAdapter();
            setListViewOnScrollListener();
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setAdapter() 
    {
        // Without an attached activity neither getString nor the SimpleAdapter context is
        // available, so the list is left empty.
        if (getActivity() == null) 
        {
            return;
        }
        ListAdapter adapter = createListAdapter(userModel);
        mListView.setAdapter(null);
        // Turning off state saving stops the list from restoring an earlier scroll position or
        // selection into the new adapter.
        mListView.setSaveEnabled(false);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() 
    {
        // Drops the reference to the loaded profile when the view goes away; onCreateView reloads
        // it from the arguments.
        userModel=new UserModel();
        super.onDestroyView();
    }

    /**
     * Rows appear in the order added here; in each row map "text1" holds the value bound to
     * R.id.value and "text2" the label bound to R.id.label. A null form of organisation makes the
     * equals calls below throw, and initControl catches that.
     */
    private ListAdapter createListAdapter(UserModel bean) 
    {
        String[] listFrom = { "text1", "text2" };
        int[] listTo = { R.id.value, R.id.label };
        List<Map<String, String>> lListItem = new ArrayList<Map<String, String>>();

        // This label is a literal, while the other field labels come from string resources.
        lListItem.addAll(convertToListItems("BRAND NAME", bean.getBrand()));
        lListItem.addAll(convertToListItems(getString(R.string.profile_title_office_add), bean.getOffice_address()));
        lListItem.addAll(convertToListItems(getString(R.string.profile_title_city), bean.getCity()));
        lListItem.addAll(convertToListItems(getString(R.string.profile_title_pin), bean.getPin()));
        lListItem.addAll(convertToListItems(getString(R.string.profile_title_office_no), bean.getOffice_number()));
        lListItem.addAll(convertToListItems(getString(R.string.profile_title_home_no), bean.getHome_number()));
        lListItem.addAll(convertToListItems(getString(R.string.profile_title_email) ,bean.getEmail()));
        lListItem.addAll(convertToListItems(getString(R.string.profile_title_form_organisation), bean.getForm_of_organisation()));
        lListItem.addAll(convertToListItems(getString(R.string.profile_title_activities), bean.getCategories()));
        lListItem.addAll(convertToListItems(getString(R.string.profile_title_member_asso), bean.getMember_of_association()));

        // Partner entries are "name:_:contact:_:...:_:flag"; the contact is hidden from non-members when flag is not "0"
        if (bean.getForm_of_organisation().equals("Proprietorship")) 
        {
            // Example: partner "A:_:B:_:C:_:1" splits into [A, B, C, 1]. A non-member viewer sees
            // only "A", while a member sees "A\nB". Only the first partner slot is read for this
            // form.
            if (bean.getPartner1() != null && !bean.getPartner1().equals(""))
            {
                // When no user type is stored, the default "" counts as non-member. A partner
                // string with fewer than four parts throws here.
                if (!getPref(PREF_USER_TYPE, "").equals("member") && !bean.getPartner1().split(":_:")[3].equals("0"))
                {
                    lListItem.addAll(convertToListItems("PROPRIETOR", bean.getPartner1().split(":_:")[0]));
                }
                else
                {
                    lListItem.addAll(convertToListItems("PROPRIETOR", bean.getPartner1().split(":_:")[0]+"\n"+bean.getPartner1().split(":_:")[1]));
                }
            }
        }
        else if (bean.getForm_of_organisation().equals("Pvt. Ltd.")) 
        {
            // Each of the five slots is checked on its own, so an empty slot is skipped without
            // renumbering. If partner 2 is empty, the list shows DIRECTOR 1 followed by DIRECTOR
            // 3.
            if (bean.getPartner1() != null && !bean.getPartner1().equals(""))
            {
                if (!getPref(PREF_USER_TYPE, "").equals("member") && !bean.getPartner1().split(":_:")[3].equals("0"))
                {
                    lListItem.addAll(convertToListItems("DIRECTOR 1", bean.getPartner1().split(":_:")[0]));
                }
                else
                {
                    lListItem.addAll(convertToListItems("DIRECTOR 1", bean.getPartner1().split(":_:")[0]+"\n"+bean.getPartner1().split(":_:")[1]));
                }
            }
            if (bean.getPartner2() != null && !bean.getPartner2().equals("")) 
            {
                if (!getPref(PREF_USER_TYPE, "").equals("member") && !bean.getPartner2().split(":_:")[3].equals("0"))
                {
                    lListItem.addAll(convertToListItems("DIRECTOR 2", bean.getPartner2().split(":_:")[0]));
                }
                else
                {
                    lListItem.addAll(convertToListItems("DIRECTOR 2", bean.getPartner2().split(":_:")[0]+"\n"+bean.getPartner2().split(":_:")[1]));
                }
            }
            if (bean.getPartner3() != null && !bean.getPartner3().equals(""))
            {
                if (!getPref(PREF_USER_TYPE, "").equals("member") && !bean.getPartner3().split(":_:")[3].equals("0"))
                {
                    lListItem.addAll(convertToListItems("DIRECTOR 3", bean.getPartner3().split(":_:")[0]));
                }
                else
                {
                    lListItem.addAll(convertToListItems("DIRECTOR 3", bean.getPartner3().split(":_:")[0]+"\n"+bean.getPartner3().split(":_:")[1]));
                }
            }
            if (bean.getPartner4() != null && !bean.getPartner4().equals("")) 
            {
                if (!getPref(PREF_USER_TYPE, "").equals("member") && !bean.getPartner4().split(":_:")[3].equals("0"))
                {
                    lListItem.addAll(convertToListItems("DIRECTOR 4", bean.getPartner4().split(":_:")[0]));
                }
                else
                {
                    lListItem.addAll(convertToListItems("DIRECTOR 4", bean.getPartner4().split(":_:")[0]+"\n"+bean.getPartner4().split(":_:")[1]));
                }

            }
            if (bean.getPartner5() != null && !bean.getPartner5().equals("")) 
            {
                if (!getPref(PREF_USER_TYPE, "").equals("member") && !bean.getPartner5().split(":_:")[3].equals("0"))
                {
                    lListItem.addAll(convertToListItems("DIRECTOR 5", bean.getPartner5().split(":_:")[0]));
                }
                else
                {
                    lListItem.addAll(convertToListItems("DIRECTOR 5", bean.getPartner5().split(":_:")[0]+"\n"+bean.getPartner5().split(":_:")[1]));
                }

            }
        }
        else
        {
            // Any other form of organisation uses PARTNER labels under the same visibility rules
            // as the director slots.
            if (bean.getPartner1() != null && !bean.getPartner1().equals(""))
            {
                if (!getPref(PREF_USER_TYPE, "").equals("member") && !bean.getPartner1().split(":_:")[3].equals("0"))
                {
                    lListItem.addAll(convertToListItems("PARTNER 1", bean.getPartner1().split(":_:")[0]));
                }
                else
                {
                    lListItem.addAll(convertToListItems("PARTNER 1", bean.getPartner1().split(":_:")[0]+"\n"+bean.getPartner1().split(":_:")[1]));
                }
            }
            if (bean.getPartner2() != null && !bean.getPartner2().equals("")) 
            {
                if (!getPref(PREF_USER_TYPE, "").equals("member") && !bean.getPartner2().split(":_:")[3].equals("0"))
                {
                    lListItem.addAll(convertToListItems("PARTNER 2", bean.getPartner2().split(":_:")[0]));
                }
                else
                {
                    lListItem.addAll(convertToListItems("PARTNER 2", bean.getPartner2().split(":_:")[0]+"\n"+bean.getPartner2().split(":_:")[1]));
                }
            }
            if (bean.getPartner3() != null && !bean.getPartner3().equals("")) 
            {
                if (!getPref(PREF_USER_TYPE, "").equals("member") && !bean.getPartner3().split(":_:")[3].equals("0"))
                {
                    lListItem.addAll(convertToListItems("PARTNER 3", bean.getPartner3().split(":_:")[0]));
                }
                else
                {
                    lListItem.addAll(convertToListItems("PARTNER 3", bean.getPartner3().split(":_:")[0]+"\n"+bean.getPartner3().split(":_:")[1]));
                }
            }
            if (bean.getPartner4() != null && !bean.getPartner4().equals(""))
            {
                if (!getPref(PREF_USER_TYPE, "").equals("member") && !bean.getPartner4().split(":_:")[3].equals("0"))
                {
                    lListItem.addAll(convertToListItems("PARTNER 4", bean.getPartner4().split(":_:")[0]));
                }
                else
                {
                    lListItem.addAll(convertToListItems("PARTNER 4", bean.getPartner4().split(":_:")[0]+"\n"+bean.getPartner4().split(":_:")[1]));
                }
            }
            if (bean.getPartner5() != null && !bean.getPartner5().equals(""))
            {
                if (!getPref(PREF_USER_TYPE, "").equals("member") && !bean.getPartner5().split(":_:")[3].equals("0"))
                {
                    lListItem.addAll(convertToListItems("PARTNER 5", bean.getPartner5().split(":_:")[0]));
                }
                else
                {
                    lListItem.addAll(convertToListItems("PARTNER 5", bean.getPartner5().split(":_:")[0]+"\n"+bean.getPartner5().split(":_:")[1]));
                }
            }
        }

        // A final row with an empty label and a newline as its value leaves blank space after the
        // last real entry.
        lListItem.addAll(convertToListItems("",  "\n"));

        // SimpleAdapter pairs listFrom[i] with listTo[i] in each R.layout.row it inflates.
        return new SimpleAdapter(getActivity(), lListItem,R.layout.row, listFrom, listTo);
    }

    /**
     * Wraps one label/value pair as a single-element read-only list so each caller can addAll it
     * into the mutable row list.
     */
    private List<Map<String, String>> convertToListItems(String aLabel, String aValue) 
    {
        List<Map<String, String>> ret = new ArrayList<Map<String, String>>(0);
        Map<String, String> item = new HashMap<String, String>();
        item.put("text1", aValue);
        item.put("text2", aLabel);
        ret.add(Collections.unmodifiableMap(item));
        return Collections.unmodifiableList(ret);
    }
}
