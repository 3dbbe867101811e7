/*
 * Supplies Card views to the SwipeDeck. Each view shows the name, quote, verified and badge
 * markers, a bold age line with the distance in smaller colored text beneath it, and the main
 * photo loaded through Picasso. Tapping a card calls the Swipe fragment's cardTapped. A recycled
 * convertView keeps whatever the previous card set, so getView sets every field on each call.
 */
package com.selnovia.colordatingnew;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class SwipeDeckAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. Swipe's swipe callbacks index this same list by position.
     */
    private List<Card> cards;
    private Context context;
    private Swipe fragment;

    public SwipeDeckAdapter(List<Card> cards, Context context, Swipe fragment) {
        this.cards = cards;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Card card = cards.get(position);

        View v = convertView;

        // Inflates a new card layout only when no recycled view is passed in.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.card, parent, false);

        }

        ((TextView) v.findViewById(R.id.name)).setText(card.firstName);
        ((TextView) v.findViewById(R.id.quote)).setText(card.quote);
        // Both states are set explicitly because a recycled view would otherwise keep the previous
        // card's visibility.
        v.findViewById(R.id.verified).setVisibility(card.verified == true ?  View.VISIBLE : View.INVISIBLE);
        v.findViewById(R.id.vip_member).setVisibility(card.shouldShowBadge == true ? View.VISIBLE : View.INVISIBLE);

        ImageView imageView = (ImageView) v.findViewById(R.id.imageView);

        // An age of "0" or "99" is shown as "-". The card object itself is changed, so the detail
        // screen also gets "-".
        if (card.age.equals("0") || card.age.equals("99")) {
            card.age = "-";
        }

        String distance = MetricManager.getDistanceInLocalMetrics(card.distance);
        String completeString = card.age;
        SpannableStringBuilder sb = new SpannableStringBuilder(completeString);
        int start = completeString.indexOf(card.age);
        int end;
        try {

            // Example: age "25" with distance "5 km" gives "25\n5 km", distanceIndex = 3 and end =
            // 3 + 4 = 7. Characters 3 to 7 get the color and 0.45 times the text size.
            if (distance.length() > 0) {
                completeString = card.age + "\n" + distance;
                int distanceIndex = completeString.indexOf(distance);
                sb = new SpannableStringBuilder(completeString);
                end = distance.length() + distanceIndex;
                ForegroundColorSpan distanceColorSpan = new ForegroundColorSpan(Color.parseColor("#26B7FF"));
                sb.setSpan(distanceColorSpan, distanceIndex, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.setSpan(new RelativeSizeSpan(0.45f), distanceIndex, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // set size
            }

            // With no distance, completeString is the age alone, so ageIndex is 0 and the whole
            // string is bolded.
            end = card.age.length();
            int ageIndex = completeString.indexOf(card.age);
            StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
            sb.setSpan(bold, ageIndex, ageIndex + end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) v.findViewById(R.id.age)).setText(sb, TextView.BufferType.EDITABLE);

        } catch (Exception e) {
            // The fallback bolds the age in whatever sb was last built, without the distance
            // styling being guaranteed.
            start = completeString.indexOf(card.age);
            end = card.age.length();
            StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
            sb.setSpan(bold, start, start + end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) v.findViewById(R.id.age)).setText(sb, TextView.BufferType.EDITABLE);
        }

        // A null main photo, a null medium URL or an empty medium URL each set the placeholder.
        // Every branch sets an image, so a recycled view never keeps an earlier photo. While
        // Picasso loads, it shows the same placeholder.
        if (card.mainPhoto() != null) {
            if (card.mainPhoto().medium != null) {

                if (card.mainPhoto().medium.length() > 0) {
                    Picasso.with(context)
                            .load(card.mainPhoto().medium)
                            .fit()
                            .centerCrop()
                            .placeholder(R.drawable.placeholder_avatar_medium)
                            .fit().centerCrop()
                            .into(imageView);
                } else {
                    imageView.setImageResource(R.drawable.placeholder_avatar_medium);
                }
            } else {
                imageView.setImageResource(R.drawable.placeholder_avatar_medium);
            }
        } else {
            imageView.setImageResource(R.drawable.placeholder_avatar_medium);
        }

        // The listener is reattached on each call so a recycled view opens this position's card.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.cardTapped(card);
            }
        });

        return v;
    }
}
