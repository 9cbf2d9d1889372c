/*
 * Backs an image pager with one PhotoDetailFragment per URL, passing each page the shared photo
 * action listener. The URL list is copied once in the constructor and only read afterwards.
 */
package app.album.gallery;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    public PhotoDetailFragment currentFragment;

  public List<String> urls;
  public PhotoDetailFragment.PhotoActionListener listener;


  public ImagePagerAdapter(FragmentManager fragmentManager, List<String> urls, PhotoDetailFragment.PhotoActionListener photoListener) {
    super(fragmentManager);

    if (urls != null) {
        // A null list leaves urls null, and getCount then reports zero pages.
        this.urls = new ArrayList<String>(urls);
    }

    if (photoListener != null) {
        this.listener = photoListener;
    }
  }

  @Override
  public int getCount() {
    return urls == null ? 0 : urls.size();
  }

  @Override
  public Fragment getItem(int position){
      // Builds a new page each time the pager asks and records it in currentFragment, so that
      // field holds the fragment from the latest getItem call.
      currentFragment = PhotoDetailFragment.newInstance(urls.get(position));
      currentFragment.setListener(listener);
      return currentFragment;
  }
}
