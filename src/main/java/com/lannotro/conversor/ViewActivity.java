/*
 * Shows the image URIs from the EXTRA_STREAM extra as swipeable, zoomable pages with a strip of
 * tappable thumbnails, and lets the user share them all. GalleryAdapter inflates a page for each
 * URI and reuses or creates its thumbnail. It then has Picasso load the image into an ImageTarget
 * that fills both the page and the thumbnail. Targets stay in loadedTargets from instantiateItem
 * until destroyItem. The share button sends the same URIs together with every extra the activity
 * was started with.
 */
package com.lannotro.conversor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ViewActivity extends AppCompatActivity {

    // Keeps strong references to the image targets while they load
    public final Set<Target> loadedTargets = new HashSet<>();

    public ArrayList<Uri> imageUris = new ArrayList<>();
    public Bundle extras;

    public ViewPager pager;
    public LinearLayout thumbnailLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        String text = null;

        Intent intent = getIntent();
        text = intent.getStringExtra(Intent.EXTRA_TEXT);
        imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // With no list or an empty one, the activity stays on its bare layout with no adapter, and
        // extras stays null.
        if (imageUris==null) return;
        if (imageUris.size()==0) return;

        extras = intent.getExtras();

        pager = findViewById(R.id.pager);
        thumbnailLayout = findViewById(R.id.llthumbnails);

        TextView txt = findViewById(R.id.txt_extra_text);
        txt.setText(text);
        GalleryAdapter adapter = new GalleryAdapter(this);
        pager.setAdapter(adapter);
        // Keeps up to six pages on each side of the current one alive, so nearby pages and their
        // targets are not destroyed while swiping.
        pager.setOffscreenPageLimit(6);

        FloatingActionButton fab = findViewById(R.id.fabCofirmar);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              shareImages();
            }
        });

    }

    public void shareImages() {
        // The same guard as onCreate, which is the only place extras is set, so extras is set
        // whenever sharing proceeds.
        if (imageUris==null) return;
        if (imageUris.size()==0) return;

        final Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        share.setType("image/*");
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        // The original extras carry the same EXTRA_STREAM list, so this rewrites that key with
        // equal content and adds the rest, such as EXTRA_TEXT.
        share.putExtras(extras);

        startActivity(Intent.createChooser(share, getString(R.string.text_share_file)));
    }

    public static final class ImageTarget implements Target {
        public SubsamplingScaleImageView fullImageView;
        public ImageView thumbView;

        public ImageTarget(SubsamplingScaleImageView fullImageView, ImageView thumbView) {
            this.fullImageView = fullImageView;
            this.thumbView = thumbView;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The same bitmap fills both the zoomable page and its thumbnail; onBitmapFailed and
            // onPrepareLoad leave the views unchanged.
            fullImageView.setImage(ImageSource.bitmap(bitmap));
            thumbView.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    public class GalleryAdapter extends PagerAdapter {

        public LayoutInflater inflater;
        public Context context;

        public GalleryAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Converts dp to pixels with the display density; 50 dp at density 2.0 gives a 100 px
         * thumbnail width.
         */
        public float dpToPx(float dp) {
            float scale = context.getResources().getDisplayMetrics().density;
            return dp * scale;
        }

        @Override
        public int getCount() {
            return imageUris.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View view = inflater.inflate(R.layout.pager_gallery_item, container, false);
            container.addView(view);

            // A page instantiated again reuses its thumbnail, found by its position.
            ImageView iview = thumbnailLayout.findViewWithTag(position);
            if (iview == null) {
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int) dpToPx(50), ViewGroup.LayoutParams.MATCH_PARENT);
                p.setMargins(2,2,2,2);

                iview = new ImageView(context);
                // The tag is the boxed position, which later findViewWithTag calls match by
                // equality.
                iview.setTag(position);
                iview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iview.setLayoutParams(p);
                iview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured final so each thumbnail selects its own page.
                        pager.setCurrentItem(position);
                    }
                });

                thumbnailLayout.addView(iview);
            }

            final SubsamplingScaleImageView imageView = view.findViewById(R.id.image);
            ImageTarget imt = new ImageTarget(imageView, iview);
            // The page holds its target, which leaves this set when the page is destroyed.
            view.setTag(imt);
            loadedTargets.add(imt);

            // The load is asynchronous and calls back into imt, which fills the page and the
            // thumbnail together.
            Picasso.get().load(imageUris.get(position)).into(imt);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the inflated view itself, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Casts the page root to LinearLayout, so pager_gallery_item's root must be one. Its
            // tag is the ImageTarget set in instantiateItem. The thumbnail stays in the strip and
            // is reused when the page is created again.
            container.removeView((LinearLayout) object);
            loadedTargets.remove(((LinearLayout) object).getTag());
        }
    }
}
