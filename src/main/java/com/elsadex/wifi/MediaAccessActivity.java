package com.elsadex.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.elsadex.wifi.models.FileCollection;

/**
 * Chooses where photos to tag come from. The photos on this device are picked through the album
 * list in tagging mode; the picked paths go back as ExtraUris with ExtraSource "Gallery".
 */
public class MediaAccessActivity extends AppCompatActivity {
    public static final String ExtraUris = "ExtraUris";
    public static final String ExtraSource = "ExtraSource";
    private static final String SOURCE_GALLERY = "Gallery";
    private static final int ALBUMS_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_access);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        findViewById(R.id.local_photos_bar).setOnClickListener(this::localPhotosClicked);
    }

    public void localPhotosClicked(View v) {
        Intent albums = new Intent(this, AlbumsViewActivity.class);
        albums.putExtra("fromTaggedImageActivity", true);
        startActivityForResult(albums, ALBUMS_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ALBUMS_REQUEST && resultCode == RESULT_OK && data != null) {
            FileCollection files = (FileCollection) data.getSerializableExtra(AlbumsViewActivity.EXTRA_SELECTED_IMAGES);
            Intent result = new Intent();
            result.putExtra(ExtraUris, files);
            result.putExtra(ExtraSource, SOURCE_GALLERY);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
