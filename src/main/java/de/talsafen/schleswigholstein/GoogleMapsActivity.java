/*
 * Shows one place on a map. The starting intent's lat, lng and name extras become a single marker
 * in a CustomItemizedOverlay, and the map is centred on it at zoom level 16 with built-in zoom
 * controls and no route. The same menu, search and back buttons as the content screen are wired
 * up, and goTo picks the activity to open.
 */
package de.talsafen.schleswigholstein;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class GoogleMapsActivity extends MapActivity
{
    private MapView mapView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.maps);

        mapView = (MapView)findViewById(R.id.map_view);
        mapView.setBuiltInZoomControls(true);

        List<Overlay> mapOverlays = mapView.getOverlays();
        Drawable drawable = this.getResources().getDrawable(R.drawable.marker);
        CustomItemizedOverlay itemizedOverlay = new CustomItemizedOverlay(drawable, this);

        // Without extras the marker lands at 0,0 with the title "...".
        int lat = 0;
        int lng = 0;
        GeoPoint myLocation = null;
        String name = "...";

        Bundle extras = getIntent().getExtras();

        if (extras != null){
            // Degrees become the integer microdegrees GeoPoint takes: 10.5 gives 10500000. A
            // missing key reads as 0.0.
            lat = (int)(extras.getDouble("lat") * 1E6);
            lng = (int)(extras.getDouble("lng") * 1E6);
            name = extras.getString("name");
        }

        myLocation = new GeoPoint(lat, lng);

        OverlayItem overlayitem = new OverlayItem(myLocation, name, "snippet");

        itemizedOverlay.addOverlay(overlayitem);
        mapOverlays.add(itemizedOverlay);

        MapController mc = mapView.getController();
        // animateTo starts a move toward the point and setCenter then places it there directly,
        // both after the zoom level is set.
        mc.animateTo(myLocation);
        mc.setZoom(16);
        mc.setCenter(myLocation);

        // Pocketlaw button
        Button button = (Button)findViewById(R.id.pocketlaw);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goTo(2, "pocketlaw-menu");
            }
        });

        // Search button
        Button button1 = (Button)findViewById(R.id.search);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goTo(5, getResources().getString(R.string.searchUrl));
            }
        });

        // Back button
        ImageButton back = (ImageButton)findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected boolean isRouteDisplayed()
    {
        // No route information is displayed
        return false;
    }

    /**
     * Type 2 opens MenuActivity and type 5 opens SearchActivity, each started with link as its
     * "link" extra.
     */
    public void goTo(int type, String link) {
        Intent intent = null;

        switch (type) {
            case 2:
                // Pocketlaw
                intent = new Intent(getApplicationContext(), MenuActivity.class);
                break;
            case 5:
                // search
                intent = new Intent(getApplicationContext(), SearchActivity.class);
                break;
        }

        intent.putExtra("link", link);

        startActivity(intent);
    }
}
