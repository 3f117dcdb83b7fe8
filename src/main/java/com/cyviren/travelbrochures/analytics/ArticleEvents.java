/*
 * Turns article gestures (scroll, click, view, preview, share, impression) into analytics calls on
 * AnalyticsTracker. Most entry points funnel into trackArticleEvent. It builds per-event metric
 * objects, picks ad or article metrics from the content element, and adds search metrics when the
 * element's collection is a search, then merges everything with the shared state from
 * CollectionEvents and ReferralMetrics. Scroll and click first overwrite the shared referral
 * metrics, so the merged event carries the referral just set. Elements that are null or not an
 * Article are logged and send nothing, except in trackSocialShare, where they are silently
 * skipped.
 */
package com.cyviren.travelbrochures.analytics;

import com.cyviren.travelbrochures.analytics.metrics.AdMetrics;
import com.cyviren.travelbrochures.analytics.metrics.AppMetrics;
import com.cyviren.travelbrochures.analytics.metrics.ArticleMetrics;
import com.cyviren.travelbrochures.analytics.metrics.ContentMetrics;
import com.cyviren.travelbrochures.analytics.metrics.MeteredMetrics;
import com.cyviren.travelbrochures.analytics.metrics.ReferralMetrics;
import com.cyviren.travelbrochures.analytics.metrics.SearchMetrics;
import com.cyviren.travelbrochures.analytics.metrics.ShareMetrics;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.Article;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.joins.CollectionElement;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Module for handling all article related events.
 */
@Singleton
public class ArticleEvents
{
   /**
    * ReferralMetrics and CollectionEvents keep state across calls, which the events here read back
    * into their metrics.
    */
   @Inject AnalyticsTracker _tracker;
   @Inject CollectionEvents _collectionEvents;
   @Inject ReferralMetrics _referralMetrics;
   @Inject SearchEvents _searchEvents;
   @Inject SettingsService _settingsService;

   /**
    * Empty constructor so Dagger can inject this.
    */
   @Inject
   public ArticleEvents()
   {
   }

   /**
    * Tracks article scroll event.
    *
    * @param collectionElement The new article collection element.
    */
   public void trackScroll(CollectionElement collectionElement)
   {
      // Must precede trackArticleEvent, which reads the referral map; the scrolled-to element
      // itself becomes the referral source.
      _referralMetrics.setMetrics(collectionElement, ReferralMetrics.GestureType.SCROLL);
      trackArticleEvent("ArticleScroll",
         collectionElement, false);
   }

   /**
    * Tracks article click event.
    *
    * @param collectionElement The article collection element.
    * @param closedCollectionElement The parent collection element used for the referral metrics.
    */
   public void trackClick(CollectionElement collectionElement,
      CollectionElement closedCollectionElement)
   {
      // The referral comes from the parent element being left, while the tracked article is the
      // clicked one.
      _referralMetrics.setMetrics(closedCollectionElement, ReferralMetrics.GestureType.CLICK);
      trackArticleEvent("ArticleClick",
         collectionElement, false);
   }

   /**
    * Tracks the event of opening an article.
    *
    * @param collectionElement The article the user wants to view the article in detail
    */
   public void trackView(CollectionElement collectionElement)
   {
      // The only caller passing true, so views go out as states carrying the article's or ad's
      // page name.
      trackArticleEvent("ArticleView", collectionElement, true);
   }

   /**
    * Track article content preview event
    *
    * @param contentElement The article the preview content.
    * @param dwellTime Time spend by user in preview mode.
    */
   public void trackPreview(ContentElement contentElement, double dwellTime)
   {
      // instanceof is also false for null, so a null element takes the logging branch instead of
      // throwing.
      if(contentElement instanceof Article)
      {
         ContentMetrics contentMetrics = new ContentMetrics();
         contentMetrics.setMetrics(contentElement);
         MeteredMetrics meteredMetrics = new MeteredMetrics();
         meteredMetrics.setDwellTime(dwellTime);

         if(contentElement.isAd())
         {
            AdMetrics adMetrics = new AdMetrics();
            adMetrics.setMetrics(contentElement);
            // combineMetrics merges these maps left to right with putAll, so on a duplicate key
            // the later map wins and the metered map is merged last.
            _tracker.trackAction("ArticlePreview", adMetrics.getMapForObject(),
               contentMetrics.getMapForObject(), _collectionEvents.getStateData(),
               _referralMetrics.getMapForObject(), meteredMetrics.getMapForObject());
         }
         else
         {
            ArticleMetrics articleMetrics = new ArticleMetrics();
            articleMetrics.setMetrics(contentElement);
            _tracker.trackAction("ArticlePreview",
               articleMetrics.getMapForObject(), contentMetrics.getMapForObject(),
               _collectionEvents.getStateData(), _referralMetrics.getMapForObject(),
               meteredMetrics.getMapForObject());
         }
      }
      else
      {
         DpsLog.d(DpsLogCategory.ANALYTICS,
            "Null or wrong content element for tracking article events");
      }
   }

   /**
    * Tracks social share for an article.
    *
    * @param collectionElement The article to be shared
    * @param sharingChannel The channel through which the article will be shared
    */
   public void trackSocialShare(CollectionElement collectionElement, String sharingChannel)
   {
      // A null collection or content element leaves this null, and the instanceof check below then
      // drops the share without logging.
      ContentElement<?> contentElement = null;

      if(collectionElement != null)
      {
         contentElement = collectionElement.getContentElement();
      }

      if(contentElement instanceof Article)
      {
         ShareMetrics shareMetrics = new ShareMetrics();
         shareMetrics.setMetrics(sharingChannel);
         ArticleMetrics articleMetrics = new ArticleMetrics();
         articleMetrics.setMetrics(contentElement);
         // App metrics, keyed by the configured project ID, are added only to shares.
         AppMetrics appMetrics = new AppMetrics(_settingsService.getProjectId());

         _tracker.trackAction("SocialShare",
            shareMetrics.getMapForObject(), articleMetrics.getMapForObject(),
            _referralMetrics.getMapForObject(), appMetrics.getMapForObject());
      }
   }

   /**
    * Track the event of viewing articles on the screen.
    *
    * @param collectionElement The article being viewed
    */
   public void trackImpression(CollectionElement collectionElement)
   {
      // Impressions go out as actions, not states, unlike trackView.
      trackArticleEvent("ArticleImpression", collectionElement, false);
   }


   /**
    * Tracks several article events.
    *
    * @param event Event to be tracked
    * @param collectionElement The article collection element.
    * @param state Whether the event is tracked as a state instead of an action.
    */
   private void trackArticleEvent(String event, CollectionElement collectionElement, boolean state)
   {
      // Content and search metrics are built before the Article check, so they are computed even
      // for events that end up only logged.
      ContentMetrics contentMetrics = new ContentMetrics();
      contentMetrics.setMetrics(collectionElement);
      SearchMetrics searchMetrics = new SearchMetrics();
      searchMetrics.setData("term", _searchEvents.getSearchTerm());
      if(collectionElement != null)
      {
         // Position is one-based: an element at index 0 is reported as position 1.
         searchMetrics.setSearchPosition(collectionElement.getIndex() + 1);
      }
      ContentElement<?> contentElement = null;
      Map<String, Object> metrics;

      if(collectionElement != null)
      {
         contentElement = collectionElement.getContentElement();
      }

      if((contentElement instanceof Article))
      {
         String pageName;
         if(contentElement.isAd())
         {
            AdMetrics adMetrics = new AdMetrics();
            adMetrics.setMetrics(contentElement);
            pageName = adMetrics.getPageName();
            // collectionElement is non-null here, because a non-null contentElement can only have
            // come from it.
            if(collectionElement.getCollection().isSearch())
            {
               // For search collections, the cached element is reset and the collection state is
               // updated with the term first, so the getStateData call in the next statement
               // already sees the updated term.
               _searchEvents.resetCachedContentElement();
               _collectionEvents.updateSearchMetrics(searchMetrics.getSearchTerm());
               metrics = AnalyticsTracker.combineMetrics(adMetrics.getMapForObject(),
                  contentMetrics.getMapForObject(), _collectionEvents.getStateData(),
                  _referralMetrics.getMapForObject(), searchMetrics.getMapForObject());
            }
            else
            {
               // Outside search collections, the search metrics are left out of the merged map.
               metrics = AnalyticsTracker.combineMetrics(adMetrics.getMapForObject(),
                  contentMetrics.getMapForObject(), _collectionEvents.getStateData(),
                  _referralMetrics.getMapForObject());
            }
         }
         else
         {
            ArticleMetrics articleMetrics = new ArticleMetrics();
            articleMetrics.setMetrics(contentElement);
            pageName = articleMetrics.getPageName();
            if(collectionElement.getCollection().isSearch())
            {
               // Same search handling as the ad branch; only the first merged map differs.
               _searchEvents.resetCachedContentElement();
               _collectionEvents.updateSearchMetrics(searchMetrics.getSearchTerm());
               metrics = AnalyticsTracker.combineMetrics(articleMetrics.getMapForObject(),
                  contentMetrics.getMapForObject(), _collectionEvents.getStateData(),
                  _referralMetrics.getMapForObject(), searchMetrics.getMapForObject());
            }
            else
            {
               metrics = AnalyticsTracker.combineMetrics(articleMetrics.getMapForObject(),
                  contentMetrics.getMapForObject(), _collectionEvents.getStateData(),
                  _referralMetrics.getMapForObject());
            }
         }

         // trackState also writes the event name under dps.state and dps.event, and passes
         // pageName as the page the state occurs on.
         if(state)
         {
            _tracker.trackState(event, pageName, metrics);
         }
         else
         {
            _tracker.trackAction(event, metrics);
         }
      }
      else
      {
         DpsLog.d(DpsLogCategory.ANALYTICS,
               "Null or wrong content element for tracking article events");
      }
   }
}
