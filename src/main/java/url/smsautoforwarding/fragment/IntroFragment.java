/*
 * Runs a five-page introduction tour in a ViewPager, where each page is a LayoutFragment that
 * inflates one fixed screen layout. A page transformer slides and fades views inside each page as
 * it scrolls. A page-change listener switches between the skip/next buttons and the done button,
 * tints the indicator circles and swaps the pager background. Skip and Done both call finishTour.
 * On the first run it writes the onboarding flags to preferences and opens ProfileActivity; on
 * later runs it opens MainActivity. In both cases it finishes the host activity.
 */
package url.smsautoforwarding.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;

import url.smsautoforwarding.MainActivity;
import url.smsautoforwarding.ProfileActivity;
import url.smsautoforwarding.R;
import url.smsautoforwarding.util.AppUtils;
import url.smsautoforwarding.util.SharedPrefs;

public class IntroFragment extends Fragment implements View.OnClickListener {

    //================= Views ====================
    ViewPager viewPager;
    PagerAdapter pagerAdapter;
    Button skipButton, doneButton;
    ImageButton nextButton;
    LinearLayout circlesLayout;
    RelativeLayout buttonLayout;

    //================= Other =====================
    boolean plainBackground = true;

    //Intro Pager Adapter
    private class IntroPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Receives the activity's support fragment manager from bindViews.
         */
        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 4 map to screens 1 to 5. The pager only asks for positions below
            // getCount, so the null default is never returned to it.
            switch (position) {
                case 0:
                    return LayoutFragment.newInstance(R.layout.fragment_screen1);
                case 1:
                    return LayoutFragment.newInstance(R.layout.fragment_screen2);
                case 2:
                    return LayoutFragment.newInstance(R.layout.fragment_screen3);
                case 3:
                    return LayoutFragment.newInstance(R.layout.fragment_screen4);
                case 4:
                    return LayoutFragment.newInstance(R.layout.fragment_screen5);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // This count has to match the cases in getItem and the last-page index 4 used in the
            // page-change listener.
            return 5;
        }
    }

    //parallax images and translate properties according to scroll
    public class ParallaxPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // position is the page's offset from the centre: 0 when centred, -1 fully off to the
            // left, 1 fully off to the right. For any page in (-1, 1), the page is translated by
            // -position * width, which cancels the pager's own slide and holds the page still. Its
            // image and terms text are moved by +position * width and faded. For example, with a
            // width of 1000 and a position of 0.25, the page is shifted -250, the image +250, and
            // the alpha becomes 0.75.
            int pageWidth = view.getWidth();

            View welcomeFragment = view.findViewById(R.id.welcome_fragment);
            View mainImageView = view.findViewById(R.id.mainImage);
            View termsTv = view.findViewById(R.id.termsTv);

            if (0 <= position && position < 1)
                ViewHelper.setTranslationX(view, pageWidth * -position);

            if (-1 < position && position < 0)
                ViewHelper.setTranslationX(view, pageWidth * -position);

            if (position <= -1 || position >= 1) {
            } else if (position == 0) {
            } else {
                // These views are looked up by id on every page, and the null checks cover pages
                // whose layouts do not contain them.
                if (welcomeFragment != null)
                    ViewHelper.setAlpha(welcomeFragment, 1.0f - Math.abs(position));

                if (mainImageView != null) {
                    ViewHelper.setTranslationX(mainImageView, pageWidth * position);
                    ViewHelper.setAlpha(mainImageView, 1.0f - Math.abs(position));
                }

                if (termsTv != null) {
                    ViewHelper.setTranslationX(termsTv, pageWidth * position);
                    ViewHelper.setAlpha(termsTv, 1.0f - Math.abs(position));
                }

            }
        }
    }

    //add indicator circles
    private void addIndicators(View view) {
        circlesLayout = (LinearLayout) view.findViewById(R.id.circles);
        // Converts 5dp to pixels, where adding 0.5 before the int cast rounds to the nearest
        // pixel. For example, a density of 2.0 gives 10.5, which becomes 10.
        int padding = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);

        for (int i = 0; i < 4; i++) {
            ImageView img = new ImageView(getActivity());
            img.setImageResource(R.drawable.ic_checkbox_blank_circle_white_18dp);
            img.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            img.setAdjustViewBounds(true);
            img.setPadding(padding, 0, padding, 0);

            circlesLayout.addView(img);
        }
        updateIndicators(0);
    }

    //highlight the indicator of the current page
    private void updateIndicators(int current) {

        if (current < 5)
            for (int i = 0; i < 4; i++) {
                // This assumes the layout's first children are the circle images that
                // addIndicators added, in order.
                ImageView img = (ImageView) circlesLayout.getChildAt(i);

                if (i == current)
                    img.setColorFilter(getResources().getColor(R.color.colorPrimary));
                else
                    img.setColorFilter(getResources().getColor(R.color.transparent_bg));
            }
    }

    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        skipButton = (Button) view.findViewById(R.id.btn_skip);
        circlesLayout = (LinearLayout) view.findViewById(R.id.circles);
        doneButton = (Button) view.findViewById(R.id.done);
        nextButton = (ImageButton) view.findViewById(R.id.btn_next);
        buttonLayout = (RelativeLayout) view.findViewById(R.id.button_layout);

        nextButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        // The fragment manager of the activity is passed to the adapter, and the adapter is set
        // before the transformer is attached.
        pagerAdapter = new IntroPagerAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new ParallaxPageTransformer());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);

                // On the last page, Skip and Next are hidden and Done is shown.
                if (position == 4) {
                    skipButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);
                    doneButton.setVisibility(View.VISIBLE);

                } else if (position < 4) {
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.GONE);

                } else if (position == 4) {
                    finishTour();

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While scrolling from index 3 towards the last page, the pager background turns
                // transparent; on any other scroll it goes back to the light color. The
                // plainBackground flag makes each change happen once, instead of on every scroll
                // callback.
                if (position == 3 && positionOffset > 0) {
                    if (!plainBackground)
                        return;

                    viewPager.setBackgroundColor(Color.TRANSPARENT);
                    plainBackground = false;
                } else {
                    if (plainBackground)
                        return;

                    viewPager.setBackgroundColor(getResources().getColor(R.color.primary_material_light));
                    plainBackground = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        addIndicators(view);
    }

    private void finishTour() {
        SharedPrefs prefs = new SharedPrefs(getActivity(), "SMSFORWARD_SP");
        Intent intent = null;
        // The stored value is compared with "TRUE", ignoring case. A missing key reads as "",
        // which takes the first-run branch.
        if (prefs.getString("SINGLETIME_TOUR_DONE", "").equalsIgnoreCase("TRUE")) {
            intent = new Intent(getActivity(), MainActivity.class);
        } else {
            // On the first run, the tour, step and terms flags are saved before ProfileActivity is
            // opened with From=Splash.
            AppUtils.savePref(prefs, "SINGLETIME_TOUR_DONE", "TRUE");
            AppUtils.savePref(prefs, "APP_STEPS_DONE", "2");
            AppUtils.savePref(prefs, "TERMS_ACCEPTED", "TRUE");
            intent = new Intent(getActivity(), ProfileActivity.class);
            intent.putExtra("From", "Splash");
        }
        startActivity(intent);
        // Finishing the host means Back does not return to the tour.
        getActivity().finish();
    }

    //when fragment created
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introscreen, container, false);
        bindViews(view);
        return view;
    }

    //click listeners on button
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Moves forward one page with a smooth scroll. ViewPager limits the requested
                // index to the last page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                break;

            // Skip and Done both leave the tour through the same path.
            case R.id.btn_skip:
            case R.id.done:
                finishTour();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
