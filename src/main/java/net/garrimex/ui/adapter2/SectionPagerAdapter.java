/*
 * Feeds a ViewPager2 one OperateListFragment page per section and one extra last page for the
 * conversation. Section pages get a copy of the shared args plus their section key, and the last
 * page is a ConversationFragment or an ElvaFragment depending on a flag in the args.
 */
package net.garrimex.ui.adapter2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import net.garrimex.faq.model.ParcelableStringPair;
import net.garrimex.ui.conversation.ConversationFragment;
import net.garrimex.ui.conversation.ElvaFragment;
import net.garrimex.ui.operate.OperateListFragment;

public class SectionPagerAdapter extends FragmentStateAdapter {

    private List<ParcelableStringPair> sections;
    private Bundle args;

    public SectionPagerAdapter(FragmentActivity fragmentActivity, Bundle bundle, List<ParcelableStringPair> list) {
        super(fragmentActivity);
        this.args = bundle;
        this.sections = list;
    }

    @Override
    public Fragment createFragment(int position) {
        // With three sections the count is 4: positions 0 to 2 become list pages and position 3
        // the conversation page.
        if (position == getItemCount() - 1) {
            // getBoolean gives false when the key is missing, so the ElvaFragment is shown unless
            // the flag is set.
            if (args.getBoolean("HUMAN_embedded_in_operation")) {
                return ConversationFragment.newInstance(args);
            } else {
                return ElvaFragment.newInstance(args);
            }
        } else {
            // Each list gets its own copy of the args with its section key.
            Bundle listArgs = new Bundle(args);
            listArgs.putString("operate_section", sections.get(position).getFirstValue());
            return OperateListFragment.newInstance(listArgs);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields no pages at all, not even the conversation page.
        return null == sections ? 0 : sections.size() + 1;
    }
}
