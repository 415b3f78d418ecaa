package com.elsadex.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * "Connected" screen of a transfer session (after kiosk pairing or a scanned QR code). Add images
 * opens the album list in transfer mode; the album list hands over to the upload screen. The
 * album list's RESULT_OK comes back once this screen is on top again, that is when the upload
 * screen has ended the session, so the session is over and RESULT_OK goes to the caller.
 */
public class AddImagesActivity extends AppCompatActivity {
    private static final int ALBUMS_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_images);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        findViewById(R.id.ac_addimages_btn).setOnClickListener(this::addImagesClicked);
    }

    public void addImagesClicked(View v) {
        Intent albums = new Intent(this, AlbumsViewActivity.class);
        // The album list reads its mode from the extras, which must be present.
        albums.putExtra("fromTaggedImageActivity", false);
        startActivityForResult(albums, ALBUMS_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ALBUMS_REQUEST && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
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
