/*
 * Covers the company profile as ViewProfileActivity shows it, with its details page, products page
 * and full-size pictures. It also covers the member's edit screens reached from MainActivity's
 * profile page: basic details, partners, logo and card photos, and product pictures. company reads
 * a record straight from the members API. profileScreen turns that record into a UserModel extra,
 * and editScreen logs in as a member and clicks one row of the edit menu to launch an edit screen.
 * Edit tests save through the screen, then read the company back from the server to check what was
 * stored. Several of them finish by calling Backend.down and repeating an action, which must then
 * show a failure.
 */
package com.calraro.cgptia.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calraro.cgptia.AppTestBase;
import com.calraro.cgptia.BaseFragment;
import com.calraro.cgptia.R;
import com.calraro.cgptia.custom.MultiSelectSpinner;
import com.calraro.cgptia.main.MainActivity;
import com.calraro.cgptia.model.UserModel;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfilesTest extends AppTestBase {

    private static final String API = "https://members.example/api/v1/";

    /**
     * Posts getCompany and returns the data object of the answer, the server's current record.
     * Tests use it to build the profile screen and to check what a save stored.
     */
    private static JSONObject company(String id) throws Exception {
        return post(API + "getCompany", "company_id", id).getJSONObject("data");
    }

    /**
     * Converts the record with BaseFragment.dumpModel and starts the profile screen with it under
     * the UserData extra. The controller is returned so a test can recreate the activity.
     */
    private static ActivityController<ViewProfileActivity> profileScreen(String companyId) throws Exception {
        UserModel model = new BaseFragment().dumpModel(company(companyId));
        return Robolectric.buildActivity(ViewProfileActivity.class, new Intent().putExtra("UserData", model)).setup();
    }

    private static ViewProfileActivity viewProfile(String companyId) throws Exception {
        return profileScreen(companyId).get();
    }

    /**
     * Gathers every text of every row of the details list in order, so a label's value is found at
     * the index just after the label.
     */
    private static List<String> details(ViewProfileActivity profile) {
        ListView list = profile.findViewById(R.id.listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * Waits until the products page of the profile shows the company's one picture.
     */
    private static void waitForOneProduct(ViewProfileActivity profile) throws Exception {
        final GridView products = profile.findViewById(R.id.layoutProductGrid);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter can be set before the pictures arrive, so the wait needs both the
                // adapter and a count of exactly one.
                return products.getAdapter() != null && products.getAdapter().getCount() == 1;
            }
        });
    }

    /**
     * The member's own company, as ProfileFragment loads it, then one of its edit screens.
     */
    private static <T extends Activity> T editScreen(String userId, String companyId, int row) throws Exception {
        // The stored company list holds one entry, so the edit menu opens that company directly.
        // Its id picks the company to edit, and the name isn't checked.
        loggedInAs(userId, "member", false, "[{\"id\":\"" + companyId + "\",\"company_name\":\"x\"}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        final View subLayout = main.findViewById(R.id.subLayout);
        // Rows are clicked only once the edit menu is visible, which means the company's data has
        // loaded.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return subLayout.getVisibility() == View.VISIBLE;
            }
        });
        main.findViewById(row).performClick();
        // The clicked row starts its edit screen; launching that Intent gives back the activity as
        // the type the caller assigns it to.
        return launch(shadowOf(main).getNextStartedActivity());
    }

    private static void setText(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsDetailsProductsAndFullSizePictures() throws Exception {
        // A visitor opens company 1. The name, the value after the PROPRIETOR label and the
        // comma-joined activities must match the server's record.
        loggedInAs("4", "visitor", false, "[]");
        ViewProfileActivity profile = viewProfile("1");
        assertEquals("Shah Photo House", text(profile, R.id.txtCompanyName));
        List<String> rows = details(profile);
        assertEquals("Mohan Shah", rows.get(rows.indexOf("PROPRIETOR") + 1));
        assertTrue(rows.contains("Photo Goods, Camera Dealer"));

        ((ViewPager) profile.findViewById(R.id.profilePager)).setCurrentItem(1);
        waitForOneProduct(profile);

        // The first visiting card opens ImageActivity, with the card's URL on the server in the
        // IMAGE extra.
        profile.findViewById(R.id.imgVisiting1).performClick();
        Intent card = shadowOf(profile).getNextStartedActivity();
        assertEquals("https://members.example/img/card.png", card.getStringExtra("IMAGE"));
        final ImageActivity image = launch(card);
        // Waits for the latest dialog to close before the download menu is used.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        clickMenu(image, R.id.menu_image_download);
        assertEquals("Image saved in CGPTIA folder.", ShadowToast.getTextOfLatestToast());
        // Downloading must write exactly one file into the Visiting card folder under CGPTIA on
        // external storage.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "CGPTIA/Visiting card").list().length);
        // The same Intent, pointing at a picture the server doesn't have, must show Try again and
        // finish the screen.
        ImageActivity missing = launch(new Intent(card).putExtra("IMAGE", "https://members.example/img/missing.png"));
        waitForToast("Try again");
        assertTrue(missing.isFinishing());

        // The logo opens a picture too, but its Intent carries no VISITINGCARD extra.
        profile.findViewById(R.id.imgLogo).performClick();
        Intent logo = shadowOf(profile).getNextStartedActivity();
        assertFalse(logo.hasExtra("VISITINGCARD"));
    }

    @Test
    public void headerStartsInItsPlace() throws Exception {
        loggedInAs("4", "visitor", false, "[]");
        // A translation of 0 means the header is shown where it was laid out, not shifted by
        // scrolling.
        assertEquals(0f, viewProfile("1").findViewById(R.id.header).getTranslationY(), 0f);
    }

    @Test
    public void bothPagesShowTheirRowsAfterARotation() throws Exception {
        loggedInAs("4", "visitor", false, "[]");
        // recreate() destroys and rebuilds the activity as a rotation does, and both pages must
        // show the same rows as before.
        ActivityController<ViewProfileActivity> controller = profileScreen("1");
        List<String> before = details(controller.get());
        ViewProfileActivity rotated = controller.recreate().get();
        assertEquals(before, details(rotated));
        waitForOneProduct(rotated);

        // the pager makes a page's view again while the page itself stays
        FragmentManager pages = rotated.getSupportFragmentManager();
        for (Fragment page : pages.getFragments()) {
            if (page instanceof FragmentPersonal || page instanceof FragmentProduct) {
                // commitNow applies each step at once, so a page's view is gone before it is made
                // again, and the page must fill the new view from what it kept.
                pages.beginTransaction().detach(page).commitNow();
                pages.beginTransaction().attach(page).commitNow();
            }
        }
        assertEquals(before, details(rotated));
        waitForOneProduct(rotated);
    }

    @Test
    public void membersSeeThePartnersNumbers() throws Exception {
        // A logged-in member sees each partner's value as the name, a line break, then the mobile
        // number.
        loggedInAs("2", "member", false, "[]");
        List<String> rows = details(viewProfile("2"));
        assertEquals("Ravi Desai\n9800000002", rows.get(rows.indexOf("PARTNER 1") + 1));
        assertEquals("Partner of Ravi Desai\n9700000002",
                rows.get(rows.indexOf("PARTNER 2") + 1));
    }

    @Test
    public void basicDetailsComeFilledAndSaveToTheProfile() throws Exception {
        // User 2 opens the basic details of company 1. The fields start filled from the server
        // record, with the birth date shown as day, short month and year.
        UpdateUserBasicActivity basic = editScreen("2", "1", R.id.basicLayout);
        assertEquals("Shah Photo House", text(basic, R.id.edtFirmName));
        assertEquals("Proprietorship", text(basic, R.id.spinnerOrganization));
        assertEquals("10 Jan 1980", text(basic, R.id.txtBdate));
        assertTrue(((RadioButton) basic.findViewById(R.id.radioYes)).isChecked());
        assertEquals("Pune Photo Guild", text(basic, R.id.edtAssociation));

        setText(basic, R.id.edtBrandName, "ShahPix Pro");
        final BetterSpinner organisation = basic.findViewById(R.id.spinnerOrganization);
        // A touch down then up opens the spinner's popup, and the wait holds until it shows all
        // six forms of organisation.
        organisation.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        organisation.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return organisation.isPopupShowing() && organisation.getAdapter().getCount() == 6;
            }
        });
        // Choosing an entry goes through onCommitCompletion, as if it were picked from the popup,
        // and the spinner's text becomes that entry.
        organisation.onCommitCompletion(new CompletionInfo(2, 2, "Pvt. Ltd."));
        assertEquals("Pvt. Ltd.", organisation.getText().toString());

        basic.findViewById(R.id.spinnerActivities).performClick();
        AlertDialog activities = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the item at position 2 of the activities dialog and confirms it. The main looper
        // is then idled so the choice reaches the spinner before it is read.
        activities.getListView().performItemClick(activities.getListView().getChildAt(2), 2, 2);
        activities.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((MultiSelectSpinner) basic.findViewById(R.id.spinnerActivities)).selectedStrings().contains("Color Lab"));

        basic.findViewById(R.id.txtBdate).performClick();
        // Months passed to pickDate start at 0, so 1981, 2, 7 is 7 March 1981. The screen shows it
        // as 07 Mar 1981 and the server stores it as 1981-03-07.
        pickDate(basic, "Datepickerdialog", 1981, 2, 7);
        assertEquals("07 Mar 1981", text(basic, R.id.txtBdate));

        // Saving must show Profile updated and finish the screen. The server then holds the new
        // brand, form of organisation, birth date and the chosen activity.
        clickActionButtonText(basic);
        waitForToast("Profile updated");
        assertTrue(basic.isFinishing());
        JSONObject saved = company("1");
        assertEquals("ShahPix Pro", saved.getString("brand_name"));
        assertEquals("Pvt. Ltd.", saved.getString("form_of_org"));
        assertEquals("1981-03-07", saved.getString("birth_date"));
        assertTrue(saved.getString("categories").contains("Color Lab"));

        // With the server down, pressing save again on the same screen must show a failure.
        Backend.down();
        clickActionButtonText(basic);
        waitForFailure(basic);
    }

    /**
     * Screens whose action button listens on its text (the "third" view).
     */
    private static void clickActionButtonText(Activity activity) {
        menuOf(activity).findItem(R.id.action_add_order).getActionView().findViewById(R.id.third).performClick();
    }

    @Test
    public void backWithChangedDetailsAsksToSave() throws Exception {
        // Changing the firm name and pressing back opens a dialog whose btnEventDelete button
        // reads Save. Pressing it stores the new name on the server.
        UpdateUserBasicActivity basic = editScreen("2", "1", R.id.basicLayout);
        setText(basic, R.id.edtFirmName, "Shah Photo House & Co");
        basic.onBackPressed();
        ViewGroup decor = (ViewGroup) basic.getWindow().getDecorView();
        Button save = decor.findViewById(R.id.btnEventDelete);
        assertEquals("Save", save.getText().toString());
        save.performClick();
        waitForToast("Profile updated");
        assertEquals("Shah Photo House & Co", company("1").getString("company_name"));
    }

    @Test
    public void partnersAreAddedChangedAndDeletedWithTheirChecks() throws Exception {
        // User 3 edits company 2, which starts with two partners, so slot 3 is empty.
        final UpdateUserPartnerActivity partners = editScreen("3", "2", R.id.partnerLayout);
        assertEquals("Ravi Desai", text(partners, R.id.edtPartner1Name));

        // Each press of slot 3's save shows the first check that fails, in this order: name,
        // mobile, a valid mobile (98765 fails, 9876543210 passes), then birth date.
        partners.findViewById(R.id.txtSave3).performClick();
        assertEquals("Enter Name", ShadowToast.getTextOfLatestToast());
        setText(partners, R.id.edtPartner3Name, "Meera Desai");
        partners.findViewById(R.id.txtSave3).performClick();
        assertEquals("Enter Mobile number", ShadowToast.getTextOfLatestToast());
        setText(partners, R.id.edtPartner3Mobile, "98765");
        partners.findViewById(R.id.txtSave3).performClick();
        assertEquals("Enter valid Mobile number", ShadowToast.getTextOfLatestToast());
        setText(partners, R.id.edtPartner3Mobile, "9876543210");
        partners.findViewById(R.id.txtSave3).performClick();
        assertEquals("Selct birthdate", ShadowToast.getTextOfLatestToast());
        partners.findViewById(R.id.edtPartner3Bday).performClick();
        pickDate(partners, "Datepickerdialog", 1990, 2, 7);
        partners.findViewById(R.id.txtSave3).performClick();
        waitForToast("Partner saved");
        // The saved partner is added last, as the third owner, with birth date 1990-03-07 from
        // month index 2.
        JSONArray owners = company("2").getJSONArray("owners");
        assertEquals(3, owners.length());
        assertEquals("1990-03-07", owners.getJSONObject(2).getString("birth_date"));

        // On a fresh screen, changing only partner 2's date and pressing back offers to save.
        // Saving stores 1985-01-05 from month index 0 on owner 1.
        UpdateUserPartnerActivity dated = editScreen("3", "2", R.id.partnerLayout);
        dated.findViewById(R.id.edtPartner2Bday).performClick();
        pickDate(dated, "Datepickerdialog", 1985, 0, 5);
        dated.onBackPressed();
        ((ViewGroup) dated.getWindow().getDecorView()).findViewById(R.id.btnEventDelete).performClick();
        waitForToast("Partner saved");
        assertEquals("1985-01-05", company("2").getJSONArray("owners").getJSONObject(1).getString("birth_date"));

        UpdateUserPartnerActivity again = editScreen("3", "2", R.id.partnerLayout);
        // Partner 1's own save button stores its new name on owner 0.
        setText(again, R.id.edtPartner1Name, "Ravi K. Desai");
        again.findViewById(R.id.txtSave1).performClick();
        waitForToast("Partner saved");
        assertEquals("Ravi K. Desai", company("2").getJSONArray("owners").getJSONObject(0).getString("name"));

        UpdateUserPartnerActivity third = editScreen("3", "2", R.id.partnerLayout);
        // Deleting slot 2 needs the confirmation, and afterwards the server is back to two owners.
        third.findViewById(R.id.delete2).performClick();
        clickPositive();
        waitForToast("Partner deleted");
        assertEquals(2, company("2").getJSONArray("owners").length());

        // With the server down, both a save and a confirmed delete must show a failure.
        Backend.down();
        third.findViewById(R.id.txtSave1).performClick();
        waitForFailure(third);
        third.findViewById(R.id.delete1).performClick();
        clickPositive();
        waitForFailure(third);
    }

    @Test
    public void logoAndCardsAreUploadedThroughTheCropper() throws Exception {
        // User 2 opens the photo screen of company 1, and saving before any picture is picked only
        // shows a toast.
        UpdateUserPhotosActivity photos = editScreen("2", "1", R.id.photoLayout);
        clickActionButtonText(photos);
        assertEquals("You did not pick any image", ShadowToast.getTextOfLatestToast());

        // Only the logo and the second card are picked. After saving, those two point into
        // /uploads/, while the first card keeps its seed picture under /img/.
        pickFromGallery(photos, R.id.imgUserPic);
        pickFromGallery(photos, R.id.imgVisitingPic2);
        clickActionButtonText(photos);
        waitForToast("Photos updated");
        JSONObject saved = company("1");
        assertTrue(saved.getString("logo").startsWith("https://members.example/uploads/"));
        assertEquals("https://members.example/img/card.png", saved.getString("visiting1"));
        assertTrue(saved.getString("visiting2").startsWith("https://members.example/uploads/"));
    }

    @Test
    public void productPicturesAreAddedAndDeleted() throws Exception {
        // Two picture files are created before the screen opens, so the album picker has two
        // pictures to offer.
        pictureFile("camera1.png");
        pictureFile("camera2.png");
        // User 1 edits company 4, which has no product pictures yet, so the screen shows its
        // no-image text.
        ProductEventImagesActivity products = editScreen("1", "4", R.id.productLayout);
        final GridView grid = products.findViewById(R.id.gridviewProduct);
        final View noImage = products.findViewById(R.id.txtNoImage);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noImage.getVisibility() == View.VISIBLE;
            }
        });

        // The add action starts ImageUploadActivity, which in turn starts the album picker.
        clickActionButtonText(products);
        Intent uploadIntent = shadowOf(products).getNextStartedActivity();
        ImageUploadActivity upload = launch(uploadIntent);
        Intent albumIntent = shadowOf(upload).getNextStartedActivity();
        AlbumSelectActivity album = launch(albumIntent);
        // Inside the picker's content root, the list is child 1 and child 0 returns the choice.
        // The first two entries are checked before child 0 is clicked.
        ViewGroup root = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(1)).setItemChecked(0, true);
        ((ListView) root.getChildAt(1)).setItemChecked(1, true);
        root.getChildAt(0).performClick();
        // Robolectric doesn't pass results between launched activities, so the picker's result is
        // handed to the upload screen by hand.
        shadowOf(upload).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // picked a second time: the new choice replaces the first
        shadowOf(upload).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // The first upload runs with the server down and must fail. Backend.reset brings the
        // server back with its seed data, and the retry uploads both pictures.
        Backend.down();
        upload.findViewById(R.id.btnUpload).performClick();
        waitForFailure(upload);
        Backend.reset();
        upload.findViewById(R.id.btnUpload).performClick();
        waitForToast("Images uploaded");
        // The upload result goes back to the products screen, which stays open and reloads. The
        // grid then shows two pictures and the no-image text is gone.
        shadowOf(products).receiveResult(uploadIntent, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        assertFalse(products.isFinishing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, noImage.getVisibility());
        // Tapping the first picture opens it full screen. Deleting it there and handing the result
        // back brings the grid down to one.
        grid.performItemClick(null, 0, 0);
        Intent fullIntent = shadowOf(products).getNextStartedActivity();
        ImageFullScreen1Activity full = launch(fullIntent);
        clickMenu(full, R.id.menu_image_delete);
        clickPositive();
        waitForToast("Image deleted");
        shadowOf(products).receiveResult(fullIntent, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        });

        // Launching the products screen again with its own Intent while the server is down must
        // show a failure.
        Backend.down();
        waitForFailure(launch(products.getIntent()));
    }
}
