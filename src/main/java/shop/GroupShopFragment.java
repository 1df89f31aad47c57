package shop;

import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.entity.ResourceBean;

/**
 * A shop page of downloadable groups (backgrounds, stickers, materials): a tap opens the group's
 * details, where it is downloaded.
 */
abstract class GroupShopFragment extends ShopFragment {

    @Override
    protected void onGroupClicked(ResourceBean.GroupBean group) {
        ShopDetailsActivity.startFromFragment(this, getResourceType(), group, REQUEST_DETAILS);
    }
}
