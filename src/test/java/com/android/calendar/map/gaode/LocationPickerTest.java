/*
 * Drives the location picker activity under Robolectric from the intent the editor sends, then
 * reads back the result the activity sets. Each test saves the location and network consent flag
 * before the activity exists. start() builds and sets up the activity and drains the main looper,
 * so work posted during start-up has run. assertResultOk checks the result code and hands back the
 * result intent. The map tests take the map wrapper as the first child of the map container and
 * move its camera directly; the search tests type into the search view and act on the suggestion
 * list.
 */
package com.android.calendar.map.gaode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.android.calendar.R;
import com.android.calendar.Utils;
import com.huawei.featurelayer.sharedfeature.map.model.HwLatLng;
import com.huawei.featurelayer.sharedfeature.map.model.HwMarker;
import com.huawei.featurelayer.sharedfeature.map.services.HwLatLonPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The location picker as the event editor starts it: a place picked on the map or found by a
 * search goes back to the editor with its coordinates and address.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPickerTest {
    /**
     * The application under test, used for intents, shared preferences and the shadowed system
     * services.
     */
    private Application mApp;

    @Before
    public void setUp() {
        // Taken fresh before each test, because Robolectric gives every test its own application.
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void pointPickedOnMapIsReturnedToEditor() {
        // Consent is saved before start() builds the activity, so it is already in place when the
        // activity starts.
        allowLocationService(true);
        // The starting point (31.2304, 121.4737) is far from where the camera is moved later, so
        // the asserted result can only come from the map centre and not from these extras.
        Intent intent = new Intent(mApp, LocationSetupActivity.class)
                .putExtra("show_mode", 3)
                .putExtra("Latitude", 31.2304)
                .putExtra("Longitude", 121.4737)
                .putExtra("location_address", "People's Square");
        LocationSetupActivity activity = start(intent);

        // The user drags the map until its centre is on the place.
        ViewGroup mapContainer = activity.findViewById(R.id.map_container);
        // Relies on the map wrapper being the container's first child; the cast fails the test if
        // the layout puts another view there.
        MapViewWrapper map = (MapViewWrapper) mapContainer.getChildAt(0);
        // Moves the camera directly in place of a drag gesture, so the new centre is the point
        // that gets picked.
        map.getMap().moveCamera(new HwLatLng(48.8584, 2.2945));
        // Drains the main looper so any work the camera move posted has run before the click reads
        // the centre.
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the current-location row confirms the centre point as the choice and ends the
        // picker with a result.
        activity.findViewById(R.id.current_location_container).performClick();

        Intent result = assertResultOk(activity);
        assertEquals(48.8584, result.getDoubleExtra("Latitude", 0), 1e-9);
        assertEquals(2.2945, result.getDoubleExtra("Longitude", 0), 1e-9);
        // The address is built from the coordinates with six decimals each, joined by a comma and
        // a space: 48.8584 becomes 48.858400 and 2.2945 becomes 2.294500.
        assertEquals("48.858400, 2.294500", result.getStringExtra("location_address"));
    }

    @Test
    public void centreMarkerStaysOnThePickedPointWhenTheCurrentLocationFirstShows() {
        allowLocationService(true);
        // Unlike the first test, no address extra is given, only the starting coordinates.
        Intent intent = new Intent(mApp, LocationSetupActivity.class)
                .putExtra("show_mode", 3)
                .putExtra("Latitude", 31.2304)
                .putExtra("Longitude", 121.4737);
        LocationSetupActivity activity = start(intent);
        ViewGroup mapContainer = activity.findViewById(R.id.map_container);
        MapViewWrapper map = (MapViewWrapper) mapContainer.getChildAt(0);
        map.getMap().moveCamera(new HwLatLng(48.8584, 2.2945));
        shadowOf(Looper.getMainLooper()).idle();

        // The first fix shows the current location and leaves the camera where the user put it.
        map.showingCurrentLocation(new HwLatLonPoint(48.8606, 2.3376), false);

        // Reads the centre marker from the wrapper's private field, since no view exposes its
        // position.
        HwMarker centre = ReflectionHelpers.getField(map, "mMapCenterMarker");
        // The marker must still sit at the camera point (48.8584, 2.2945), not at the location fix
        // (48.8606, 2.3376) passed just above.
        assertEquals(48.8584, centre.getPosition().latitude, 1e-9);
        assertEquals(2.2945, centre.getPosition().longitude, 1e-9);
    }

    @Test
    public void searchedPlaceIsReturnedToEditor() {
        allowLocationService(true);
        // Fine-location permission and a last known GPS fix give the activity a current position;
        // the test expects the result's coordinates to equal that fix.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7812);
        here.setLongitude(-73.9665);
        // Stamps the fix with the current time instead of leaving the time at zero.
        here.setTime(System.currentTimeMillis());
        shadowOf(mApp.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Started with no extras, so unlike the map tests there is no initial point.
        LocationSetupActivity activity = start(new Intent(mApp, LocationSetupActivity.class));

        ((SearchView) activity.findViewById(R.id.searchview)).setQuery("Central Park", false);
        // Lets the query listener and anything it posted on the main looper run before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView suggestions = activity.findViewById(R.id.suggest_address_list);
        // Exactly one suggestion is expected, so position 0 is the searched place.
        assertEquals(1, suggestions.getAdapter().getCount());
        // A null view is enough here; performItemClick still calls the list's item click listener
        // for position 0.
        suggestions.performItemClick(null, 0, 0);

        Intent result = assertResultOk(activity);
        assertEquals(40.7812, result.getDoubleExtra("Latitude", 0), 1e-9);
        assertEquals(-73.9665, result.getDoubleExtra("Longitude", 0), 1e-9);
        assertEquals("Central Park", result.getStringExtra("location_address"));
    }

    @Test
    public void typedTextWithoutConsentIsNotSearchedAndHasNoCoordinates() {
        // Consent is refused, so the typed text must not be searched: the network prompt shows and
        // the suggestion list stays empty.
        allowLocationService(false);
        LocationSetupActivity activity = start(new Intent(mApp, LocationSetupActivity.class));

        ((SearchView) activity.findViewById(R.id.searchview)).setQuery("Harbour Hall", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.net_working_prompt_tips).getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(R.id.suggest_address_list)).getAdapter().getCount());
        // Clicking the row that shows the typed text sends it back as the address exactly as
        // typed.
        activity.findViewById(R.id.searchview_input_location_row).performClick();

        Intent result = assertResultOk(activity);
        // Both coordinates are compared exactly (delta 0); because -10000.0 differs from the
        // default 0 passed to getDoubleExtra, the extras must really be present.
        assertEquals(-10000.0, result.getDoubleExtra("Latitude", 0), 0);
        assertEquals(-10000.0, result.getDoubleExtra("Longitude", 0), 0);
        assertEquals("Harbour Hall", result.getStringExtra("location_address"));
    }

    private void allowLocationService(boolean isAllowed) {
        // Writes the consent flag into the app's shared preferences under the map utility's
        // consent key.
        Utils.setSharedPreference(mApp, GaoDeMapUtils.HAS_ALLOW_LOCATION_AND_NETWORK_SERVICE, isAllowed);
    }

    private static LocationSetupActivity start(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible in that order; the idle that
        // follows drains whatever those steps posted.
        LocationSetupActivity activity = Robolectric.buildActivity(LocationSetupActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent assertResultOk(LocationSetupActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Fails unless the activity set RESULT_OK; whether it also finished is not checked.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent() != null);
        return shadow.getResultIntent();
    }
}
