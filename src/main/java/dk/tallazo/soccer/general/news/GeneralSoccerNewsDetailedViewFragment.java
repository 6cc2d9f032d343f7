package dk.tallazo.soccer.general.news;

import android.os.Bundle;

import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.ui.flexiblearrayadapter.Category;
import dk.tallazo.feedreader.lib2.viewmodels.DefaultViewModel;
import dk.tallazo.feedreader.lib2.widget.NewsDetailedViewFragment;

public class GeneralSoccerNewsDetailedViewFragment extends NewsDetailedViewFragment
{
    private static final String TAG = GeneralSoccerNewsDetailedViewFragment.class.getSimpleName();


    @Override
    protected Category[] getFlexibleAdapterCategoriesForDetailedView()
    {
        // Text size is the user's increment, which the view model adds when it fills the page, plus
        // the base, with a base of 12 when the constant is missing. For example, an increment of 2
        // gives 14.
        float fontSizeBase = MpxApplication.getSyncAppConstantAsFloat("news.font.baseSize", 12f);

        // The article category comes first and the controller category second. Both use the same
        // text size.
        Category[] categories = new Category[]
                {
                        DefaultViewModel.createArticleCategoryForPortrait(getActivity(), getItemFromFeed(), pageIndex, itemsCount, fontSizeBase, null),
                        DefaultViewModel.createControllerCategoryForPortrait(getActivity(), getItemFromFeed(), pageIndex, itemsCount, fontSizeBase, null)
                };

        return categories;

    }

    @Override
    protected void onActivityCreated_Hook(Bundle savedInstanceState)
    {
        super.onActivityCreated_Hook(savedInstanceState);

        // This fragment adds no menu items. Up navigation is handled by the activity.
        setHasOptionsMenu(false);

    }


}
