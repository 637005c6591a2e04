/*
 * Shows a paged list of the places a user wishes to visit and opens a detail screen when one is
 * tapped. onCreate reads the user id and mode from the intent, builds the views, and requests the
 * first page with request code modeRefresh; load more requests later pages with modeLoadMore.
 * eventListener parses each HTTP result and posts a Message to messageHandler, which updates the
 * adapter, paging state and empty view. The request code doubles as the mode, travelling from the
 * request through arg1 to the handler's branches.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetUserManager;
import com.oblarel.net.bean.NetSite;
import com.oblarel.net.bean.NetSites;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class WishesActivity extends BaseActivity {
	private DropDownListView listView;
	private RelativeLayout noWishesLayout;
	private TextView noWishesText;
	private ImageButton backButton;
    private ImageButton homeButton;
	private TextView titleText;
	private LoadAnimationView loadAnimationView;
	
	private NetUserManager userManager;

  /**
   * Default for both intent extras. A mode of -1 is not modeDefault, so the empty view then uses
   * the tv_no_wishes_other text.
   */
  private final int invalidValue = -1;
	private long userId;
	
	private int mode;
	/**
	 * modeRefresh and modeLoadMore are request codes, while modeDefault and modeOther are values
	 * of the mode extra; the pairs share the numbers 0 and 1 but are compared in different places.
	 */
	private final int modeRefresh = 0;
	private final int modeLoadMore = 1;
	private final int modeDefault = 0;
	private final int modeOther = 1;
	
	private WishesAdapter adapter;
	
	private Activity activity;
	
	/**
	 * pageIndex counts pages already shown and gives the next offset. After the first page it is
	 * 1, so load more asks for offset 20; once that page returns it is 2, giving offset 40.
	 */
	private final int pageSize = 20;
	private final int maxItems = 15;
	private int pageIndex = 0;

  /**
   * Runs result handling on the thread that constructed the activity. arg1 holds -1 for the
   * network toast or else the request code; arg2 is 1 when status was 200, and obj then holds the
   * parsed NetSites.
   */
  private Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if(msg.arg1 == -1) {
        Utility.showToast((Context) activity, R.string.toast_error_network);
      }
      if(msg.arg1 == modeRefresh) {
        loadAnimationView.stopAnimation();
        loadAnimationView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        
        // Only a successful refresh resets pageIndex to 1 and replaces the list; a failed refresh
        // still hides the loading animation and shows the list.
        if (msg.arg2 == 1) {
          if(msg.obj != null) {
            pageIndex = 1;
            NetSites netSites = (NetSites)msg.obj;
            listView.setPullLoadEnable(netSites.hasMore);
            adapter.netSites = netSites.netSites;
            adapter.notifyDataSetChanged();

            // An empty first page swaps the list for the no wishes layout, with its text chosen by
            // mode.
            if(adapter.netSites.size() == 0) {
              listView.setVisibility(View.GONE);
              noWishesLayout.setVisibility(View.VISIBLE);
              if(mode == modeDefault) {
                noWishesText.setText(R.string.tv_no_wishes);
              }
              else {
                noWishesText.setText(R.string.tv_no_wishes_other);
              }
            }
          }
        }
      }
      // Load more appends rather than replaces, and stopLoadMore runs whether or not the request
      // succeeded, so the list leaves its loading state.
      if(msg.arg1 == modeLoadMore) {
        if (msg.arg2 == 1) {
          ++pageIndex;
          NetSites netSites = (NetSites)msg.obj;
          listView.setPullLoadEnable(netSites.hasMore);
          adapter.netSites.addAll(netSites.netSites);
          adapter.notifyDataSetChanged();
        }
        listView.stopLoadMore();
      }
    }
  };

	private HttpTask.EventListener eventListener = new HttpTask.EventListener() {

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onReturnValues(String values, int requestCode, int statusCode) {
      Logger.debug("debug", "requestCode = " + requestCode);
      Logger.debug("debug", "values = " + values);

      // A status of 0 first posts a separate message with arg1 -1 for the network toast. It then
      // builds a fresh message for the request code, whose arg2 becomes 0 because 0 is not 200, so
      // the handler still ends the pending refresh or load more.
      Message msg = new Message();
      if (statusCode == 0) {
        msg.arg1 = -1;
        messageHandler.sendMessage(msg);

        msg = new Message();
      }
      msg.arg1 = requestCode;
      if(requestCode == modeRefresh || requestCode == modeLoadMore) {
        if(statusCode == 200) {
          msg.arg2 = 1;
          msg.obj = BeanFactory.parseNetSites(values);
        }
        else {
          msg.arg2 = 0;
        }
      }
      messageHandler.sendMessage(msg);
    }

    @Override
    public void onReturnBytes(byte[] values, int requestCode, int statusCode) {

    }
  };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.wishes_activity);
		
		loadIntentExtras();
		initViews();
		initListeners();
		
		// Must follow loadIntentExtras and initViews, which supply userId, userManager, the
		// adapter and the list view used when the result arrives.
		userManager.getWishToGo(userId, 0, pageSize, eventListener, modeRefresh);
	}
	
	private void loadIntentExtras() {
		Intent intent = getIntent();
		userId = intent.getLongExtra("userId", invalidValue);
		mode = intent.getIntExtra("mode", invalidValue);
	}
	
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.btnBack);
        homeButton = (ImageButton) findViewById(R.id.btnHome);
        homeButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.tvTitle);
		titleText.setText(R.string.tv_wishes);
		listView = (DropDownListView)findViewById(R.id.lvSpots);
		noWishesLayout = (RelativeLayout) findViewById(R.id.rlNoWishes);
		noWishesText = (TextView) findViewById(R.id.tvNoWishes);
		loadAnimationView = (LoadAnimationView) findViewById(R.id.loadAnimationView);
		
		userManager = new NetUserManager(this);
		
		adapter = new WishesAdapter();
		listView.setAdapter(adapter);
		// Pull to refresh is off; the only refresh is the request from onCreate, and onRefresh
		// below is empty.
		listView.setPullRefreshEnable(false);
		
		activity = this;
	}
	
	private void initListeners() {
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Utility.toHomePage(activity);
            }
        });

		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		
		listView.setXListViewListener(new DropDownListView.IXListViewListener() {
			
			@Override
			public void onLoadMore() {
				// The offset is pageIndex * pageSize, so pages are requested back to back.
				// pageIndex advances only on a successful load more, so a failed page is asked for
				// again at the same offset.
				userManager.getWishToGo(userId, pageIndex * pageSize, pageSize, eventListener, modeLoadMore);
			}
			
			@Override
			public void onRefresh() {
				
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// Positions from the list view are one ahead of netSites indexes, so position 1
				// opens netSites.get(0).
				position--;
                if(adapter.netSites != null) {
                    NetSite netSite = adapter.netSites.get(position);
                    // Type "5" opens DestinationPoiDetailActivity with id and type as strings; any
                    // other type opens SpotActivity with id, name and type passed as they are.
                    // Either way a TalkingData event records that the spot was reached from the
                    // wishes list.
                    if(netSite.type.equals("5")) {
                        Intent intent = new Intent();
                        intent.setClass(activity, DestinationPoiDetailActivity.class);
                        intent.putExtra("id", "" + netSite.id);
                        intent.putExtra("type", "" + netSite.type);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, SpotActivity.class);
                        intent.putExtra("id", netSite.id);
                        intent.putExtra("name", netSite.name);
                        intent.putExtra("type", netSite.type);
                        startActivity(intent);
                    }
                    TCAgent.onEvent(activity, getString(R.string.talking_data_spot_refer), getString(R.string.talking_data_spot_from_wish));
                }
			}
		});
	}
	
	/**
	 * Adapts netSites to list rows, and a list that is not set counts as zero rows. The click
	 * handler reads netSites directly rather than through getItem.
	 */
	private class WishesAdapter extends BaseAdapter {
		public List<NetSite> netSites;
		private ViewHolder holder;

    @Override
    public int getCount() {
      return netSites != null ? netSites.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A row is inflated only when no recycled view is given. Its child views are cached in a
      // ViewHolder stored as the tag, and recycled rows reuse it.
      if (convertView == null) {
        holder = new ViewHolder();
        convertView = getLayoutInflater().inflate(R.layout.wishes_item_listview, null);
        holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.ivCover);
        holder.spotIcon = (ImageView) convertView.findViewById(R.id.ivSpotIcon);
        holder.nameText = (TextView) convertView.findViewById(R.id.tvSpotName);
        holder.countryText = (TextView) convertView.findViewById(R.id.tvCountry);
        holder.beenCountText = (TextView) convertView.findViewById(R.id.tvBeenCount);
        holder.wishesCountText = (TextView) convertView.findViewById(R.id.tvWishesCount);
        convertView.setTag(holder);
      }
      else {
        holder = (ViewHolder) convertView.getTag();
      }
      int paddingLeft = convertView.getPaddingLeft();
      int paddingRight = convertView.getPaddingRight();
      int paddingTop = convertView.getPaddingTop();
      // The last row gets bottom padding equal to its top padding only when load more is disabled.
      // Every other row gets bottom padding 0, which also resets a recycled row.
      if(position == netSites.size() - 1 && !listView.pullLoadEnable) {
        convertView.setPadding(paddingLeft, paddingTop, paddingRight, paddingTop);
      }
      else {
        convertView.setPadding(paddingLeft, paddingTop, paddingRight, 0);
      }
      NetSite netSite = netSites.get(position);
      holder.nameText.setText(netSite.name);
      // With a country, the line reads country · city, or country · province when city is null, so
      // city wins when both exist. Without a country the line is hidden.
      if (netSite.country == null) {
        holder.countryText.setVisibility(View.GONE);
      } else {
        String country = netSite.country.name;
        if (netSite.city != null) {
          country += " · " + netSite.city.name;
        } else if (netSite.province != null) {
          country += " · " + netSite.province.name;
        }
        holder.countryText.setVisibility(View.VISIBLE);
        holder.countryText.setText(country);
      }
      
      holder.beenCountText.setText(getString(R.string.tv_been_count_previous, netSite.visitedCount));
      holder.wishesCountText.setText(getString(R.string.tv_wishes_count_previous, netSite.wishToGoCount));
      
      String url = netSite.coverSmall;
      // A null or empty URL clears the image.
      if (!TextUtils.isEmpty(url)) {
            FrescoManager.load(url).placeholder(R.drawable.ic_default_img).into(holder.coverImage);
      } else {
            holder.coverImage.setImageURI((Uri) null);
      }
      // type must parse as an integer, or Integer.valueOf throws NumberFormatException. Values 1
      // to 4 pick the country, province, city and scenic icons, and any other value, including 5,
      // clears the icon.
      switch (Integer.valueOf(netSite.type)) {
          case 1:
              holder.spotIcon.setImageResource(R.drawable.icon_country);
              break;
          case 2:
              holder.spotIcon.setImageResource(R.drawable.icon_province);
              break;
          case 3:
              holder.spotIcon.setImageResource(R.drawable.icon_city);
              break;
          case 4:
              holder.spotIcon.setImageResource(R.drawable.icon_scenic);
              break;
          default:
              holder.spotIcon.setImageBitmap(null);
          break;
      }
      return convertView;
    }
    private class ViewHolder {
      public SimpleDraweeView coverImage;
      public ImageView spotIcon;
      public TextView nameText;
      public TextView countryText;
      public TextView beenCountText;
      public TextView wishesCountText;
    }
	}
}
