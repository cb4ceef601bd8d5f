/*
 * Builds the home screen as a vertical list of mixed rows, using HomePageItem.viewType from
 * IHomeView.getData(). Type 1 is a horizontal PlayCardAdapter carousel, type 2 is a titled
 * horizontal TrendingAdapter carousel, and any other value is a WebView that loads the item's
 * title as a URL. Each holder creates its nested adapter once and hands it new cards on every
 * bind, so recycled rows reuse their inner lists. getItemViewType, onCreateViewHolder and
 * onBindViewHolder must all agree on these numbers.
 */
package com.bramebex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.R;
import com.bramebex.activities.homescreen.impl.IHomeView;
import com.bramebex.activities.webview.EduInnoWebviewActivity;
import com.bramebex.models.HomePageItem;

public class HomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private IHomeView homeView;

    @Override
    public int getItemCount() {
        // There is no null guard here, so homeView must be non-null before the list queries the
        // adapter.
        return homeView.getData().size();
    }

    @Override
    public int getItemViewType(int position) {
        return ((HomePageItem) homeView.getData().get(position)).viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HomePageItem item = (HomePageItem) homeView.getData().get(position);

        // The holder's type matches the type used in onCreateViewHolder, so each cast below hits
        // the class built for that type.
        if (holder.getItemViewType() == 1) {
            ((PlayCardHolder) holder).bind(item);
        } else if (holder.getItemViewType() == 2) {
            ((TrendingHolder) holder).bind(item);
        } else {
            ((WebViewHolder) holder).bindUrl(item.title);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new PlayCardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playcard, parent, false));
        } else if (viewType == 2) {
            return new TrendingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trending_playcard, parent, false));
        } else {
            return new WebViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_webview, parent, false));
        }
    }

    public HomePageAdapter(IHomeView homeView) {
        this.homeView = homeView;
    }

    /**
     * This is an inner class rather than a static one, so it can reach homeView when building the
     * child adapter.
     */
    private class PlayCardHolder extends RecyclerView.ViewHolder {

        private PlayCardAdapter playCardAdapter;

        public PlayCardHolder(View itemView) {
            super(itemView);
            RecyclerView mRecyclerView = itemView.findViewById(R.id.mRecyclerView);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            playCardAdapter = new PlayCardAdapter(homeView);
            mRecyclerView.setAdapter(playCardAdapter);
        }

        protected void bind(HomePageItem item) {
            // Any exception from setItems is printed and swallowed, and the row keeps whatever
            // cards it had before.
            try {
                playCardAdapter.setItems(item.cards);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class TrendingHolder extends RecyclerView.ViewHolder {
        private TrendingAdapter trendingAdapter;

        private TextView titleView;
        private RecyclerView recyclerView;

        public TrendingHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            recyclerView = itemView.findViewById(R.id.mRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            trendingAdapter = new TrendingAdapter(homeView);
            recyclerView.setAdapter(trendingAdapter);
        }

        protected void bind(HomePageItem item) {
            try {
                // The title is made visible on every bind, so a recycled row always shows it.
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(item.title);
                trendingAdapter.setItems(item.cards);
                // A recycled holder keeps its earlier horizontal scroll offset, so this returns
                // the carousel to its first card.
                recyclerView.smoothScrollToPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class WebViewHolder extends RecyclerView.ViewHolder {

        private WebView webView;

        public WebViewHolder(View itemView) {
            super(itemView);
            webView = itemView.findViewById(R.id.mWebView);
            EduInnoWebviewActivity.configureWebView(webView);
            // Exposes a HomePageJsInterface to page scripts under the name AppConnection. It is
            // created as an inner instance of the base activity, once per holder.
            webView.addJavascriptInterface(homeView.getBaseActivity().new HomePageJsInterface(), "AppConnection");
        }

        protected void bindUrl(String url) {
            // For this row type, the item's title field carries the URL to load.
            webView.loadUrl(url);
        }
    }
}
