/*
 * Shows the pictures held in the shared CVars.imgBmps list in one large view plus a gallery strip
 * of thumbnails. Tapping a thumbnail shows that picture and records its position. A long press on
 * the large picture offers to delete it. Deleting removes the file named by the matching entry of
 * CVars.behandlung.bilder and the entry at the same position in both lists. The two lists share
 * one index, so they must keep the same order and length.
 */
package com.CalraRel.WDB;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;

//+++++ Klasse +++++++++++++++++++++++++++++++++++++++++++++++++++

public class ActivityImageView extends Activity {
    /**
     * Position of the picture shown in the large view; the delete action acts on it.
     */
    private int actualPos = 0;
    private ImageView imgView;
    private Gallery g;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(CVars.theme);
        super.onCreate(savedInstanceState);

        String subtitle = getString(R.string.btnPhoto);
        // The subtitle becomes plural when more than one picture is held.
        if (CVars.imgBmps.size() > 1) subtitle += "s";
        try {
            ActionBar ab = getActionBar();
            ab.setTitle(" WinDIA WundDoku");
            ab.setSubtitle(" " + subtitle + " ...");
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.show();
        } catch (Exception e) {
            setTitle(" " + subtitle + " ...");
        }
        setContentView(R.layout.imageview);
        imgView = findViewById(R.id.ImageView01);
        // The list must not be empty here, because the first picture is shown at once.
        imgView.setImageDrawable(CVars.imgBmps.get(0));

        g = findViewById(R.id.examplegallery);
        g.setAdapter(new AddImgAdp(this));
        g.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                imgView.setImageDrawable(CVars.imgBmps.get(position));
                actualPos = position;
            }
        });
        registerForContextMenu(imgView);
    }

    //+++++ Unterklasse +++++++++++++++++++++++++++++++++++++++++++++++++++
    public class AddImgAdp extends BaseAdapter
    {
        int GalItemBg;
        private Context cont;

        public AddImgAdp(Context c)
        {
            cont = c;
            // Index 0 of the GalleryTheme attributes gives the background drawn behind each
            // thumbnail; the typed array must be recycled after it is read.
            TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme);
            GalItemBg = typArray.getResourceId(0, 0);
            typArray.recycle();
        }

        public int getCount()
        {
            return CVars.imgBmps.size();
        }

        public Object getItem(int position)
        {
            // Items are identified only by their position; getView reads the drawables straight
            // from CVars.imgBmps.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new thumbnail view is built on each call, sized 110 by 90 pixels and scaled to fit
            // inside that area without cropping.
            ImageView iv = new ImageView(cont);
            iv.setImageDrawable(CVars.imgBmps.get(position));
            iv.setLayoutParams(new Gallery.LayoutParams(110, 90));
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setBackgroundResource(GalItemBg);
            return iv;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // Reuses the shared menubuttons layout and keeps only item 0, which becomes the delete
        // action; the other six items are hidden.
        inflater.inflate(R.menu.menubuttons, menu);
        menu.setHeaderIcon(R.drawable.exclamation);
        menu.setHeaderTitle(getString(R.string.btnPhoto) + " ...");

        MenuItem mi = menu.getItem(0); //Bild löschen
        mi.setIcon(R.drawable.delete);
        mi.setTitle(" " + getString(R.string.btnPhoto) + " " + getString(R.string.btnDelete).toLowerCase());

        //restliche Buttons ausschalten ...
        menu.getItem(1).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(3).setVisible(false);
        menu.getItem(4).setVisible(false);
        menu.getItem(5).setVisible(false);
        menu.getItem(6).setVisible(false);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.item1: {
                final File dstFile = new File(CVars.behandlung.bilder.get(actualPos).filename);
                // If the file is missing or cannot be deleted, both lists stay untouched and the
                // picture remains.
                if (!dstFile.exists()) return true;
                if (!dstFile.delete()) return true;
                // Removing the entry at the same position from both lists keeps them aligned.
                CVars.behandlung.bilder.remove(actualPos);
                CVars.imgBmps.remove(actualPos);
                // Deleting the last picture closes the viewer. Otherwise the gallery is rebuilt
                // from the shortened list and the first picture is shown.
                if (CVars.imgBmps.size() == 0) {
                    finish();
                    return true;
                }
                g.setAdapter(new AddImgAdp(this));
                imgView.setImageDrawable(CVars.imgBmps.get(0));
                actualPos = 0;
                return true;
            }
            case R.id.item2: {
                return true;
            }
            case R.id.item3: {
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;

    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

}
