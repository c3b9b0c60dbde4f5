/*
 * Supplies a ViewPager with one zoomable page per sheet image. Each image is loaded from its URL
 * when online, from its local file when offline, and the no_image drawable otherwise. Each page is
 * the PhotoView taken from a freshly inflated activity layout. That view is both the page object
 * and the page view, which the identity check in isViewFromObject depends on, and destroyItem
 * removes it from the pager.
 */
package com.zallalio.hojasinstruccionts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.zallalio.hojasinstruccionts.R;
import com.zallalio.hojasinstruccionts.application.BaseApp;
import com.zallalio.hojasinstruccionts.application.FunctionsApp;
import com.zallalio.hojasinstruccionts.models.ImagesSheets;

import java.io.File;
import java.util.List;

public class AdapterViewPager extends PagerAdapter {

    private Context context;
    private List<ImagesSheets> imagesSheetsList;

    public AdapterViewPager (Context context, List<ImagesSheets> imagesSheetsList){
        this.context = context;
        this.imagesSheetsList = imagesSheetsList;
    }

    //this function returns the number of elements inside imagesSheetsList
    @Override
    public int getCount() {
        return imagesSheetsList.size();
    }

    //this function indicates if the object and view is the same
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        BaseApp baseapp = new BaseApp(context);
        FunctionsApp functionsApp = new FunctionsApp(context);


        //inflate the sheet instructions layout to take its big photo view
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // The whole layout is inflated for each page only to take one view from it, and the rest
        // is dropped; attachToRoot is false, so the container is untouched until addView.
        View layout = inflater.inflate(R.layout.activity_sheet_instructions,container,false);

        // The layout must contain imgBigPhoto; otherwise this is null and loading the image
        // throws.
        PhotoView image_view = layout.findViewById(R.id.imgBigPhoto);

        String pathFile;

        // Connectivity is read when a page is instantiated, so pages the pager keeps alive keep
        // the source they were loaded from.
        if (functionsApp.isOnlineConnection()) {

            // An empty URL means there is no remote image and the placeholder is shown.
            if (!(imagesSheetsList.get(position).getUbicacion_URL().equals(""))) {
                Glide.with(context).load(imagesSheetsList.get(position).getUbicacion_URL()).into(image_view);
            } else {
                image_view.setImageResource(R.drawable.no_image);
            }
        } else {

            pathFile = imagesSheetsList.get(position).getUbicacion_local();
            if (baseapp.verifyFileExist(pathFile)) {

                File imgFile = new File(pathFile);
                Glide.with(context).load(imgFile).into(image_view);
            } else {
                image_view.setImageResource(R.drawable.no_image);
            }
        }


        //detach the photo view from the inflated layout and add it to the pager
        ViewGroup vi = (ViewGroup) image_view.getParent();
        // A view can have only one parent; addView throws IllegalStateException if the view is
        // still attached to the inflated layout.
        if (vi != null) {
            vi.removeView(image_view);
        }
        container.addView(image_view);

        // Returning the view itself lets isViewFromObject match it by identity and lets
        // destroyItem cast it back to View.
        return image_view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        // Removes the page view that instantiateItem added for this position.
        container.removeView((View) object);
    }


}
