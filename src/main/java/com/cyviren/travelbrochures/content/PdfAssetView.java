/*
 * Displays a rendered PDF page, or a sub-page region of it, and makes the page's hyperlinks
 * tappable over the bitmap. When the renderer posts its first bitmap, the asset's links are
 * clipped to the sub-page region, moved into that region's coordinates and scaled by the current
 * scaling factor. Each later setScalingFactor call rescales them. One listener serves both the
 * gesture and double-tap callbacks; on a single tap it maps the touch into view coordinates and
 * navigates for external and internal links. When a preference enables it, link outlines are drawn
 * onto each bitmap before the base class receives it.
 */
package com.cyviren.travelbrochures.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.LinkInfoExternal;
import com.adobe.mupdf.LinkInfoInternal;
import com.adobe.mupdf.LinkInfoRemote;
import com.cyviren.travelbrochures.articlemodel.PdfAsset;
import com.cyviren.travelbrochures.collectionview.CollectionContext;
import com.cyviren.travelbrochures.collectionview.gesture.HasOnDoubleTapListener;
import com.cyviren.travelbrochures.collectionview.gesture.HasOnGestureListener;
import com.cyviren.travelbrochures.collectionview.gesture.OnGestureListener;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.image.RefCountedBitmap;
import com.cyviren.travelbrochures.image.RefCountedPdfBitmap;
import com.cyviren.travelbrochures.signal.SignalFactory;
import com.cyviren.travelbrochures.utils.PreferencesService;

import java.util.ArrayList;

import javax.inject.Inject;

public class PdfAssetView extends AssetView implements HasOnDoubleTapListener, HasOnGestureListener
{
    @Inject
    PreferencesService _preferencesService;
    /**
     * True until the first postBitmap call, so the link list is built once, lazily, when the first
     * bitmap arrives rather than in the constructor.
     */
    private boolean _firstPostBitmap = true;
    /**
     * Holds the links clipped to the sub-page region, with rects relative to its top-left corner.
     * It stays null until the asset's links are processed, and both the outliner and the tap
     * handler read it.
     */
    private ArrayList<LinkInfo> _hyperLinksInSubPageRegion = null;
    private final PdfAsset _pdfAsset;
    /**
     * Region of the page this view shows, in page coordinates, held as a new RectF built from the
     * renderer's region; each link is clipped to it and offset by its corner.
     */
    private final RectF _subPageRegion;
    private final boolean _hyperlinkOutlinerEnabled;

    public PdfAssetView(CollectionContext context, 
                                 PdfAsset asset, 
                                 PdfAssetRenderer renderer, 
                                 LoadPriority.ContentType contentType,
                                 float anchorScalingFactor, 
                                 float scalingFactorAdjuster, 
                                 SignalFactory signalFactory)
    {
        super(context,
                asset, 
                renderer, 
                contentType,
                anchorScalingFactor, 
                scalingFactorAdjuster,
                signalFactory);

        _pdfAsset = asset;
        _subPageRegion = new RectF(renderer.getSubPageRegion());
        // Read once per view with a default of false, so changing the preference affects only
        // views created afterwards.
        _hyperlinkOutlinerEnabled = _preferencesService.getBoolean("EnablePdfHyperlinkOutliner", false);
    }

    @Override
    public OnGestureListener getOnGestureListener()
    {
        // Both getters return the same listener object, so gesture and double-tap callbacks share
        // one handler.
        return _gestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
    {
        return _gestureListener;
    }
    
    @Override
    public void setScalingFactor(final float anchorScalingFactor, 
                                 final float currentScalingFactor, 
                                 final Rect viewport, 
                                 final boolean onScaleEnd)
    {
        // The base class runs first so that _scalingFactor holds the new value before the link
        // rects are rescaled from it.
        super.setScalingFactor(anchorScalingFactor, currentScalingFactor, viewport, onScaleEnd);
        updateHyperLinks();
    }
    
    @Override
    protected synchronized void postBitmap(RefCountedBitmap bitmap)
    {
        // Runs only for the first bitmap; because the method is synchronized, two concurrent first
        // posts cannot both build the link list.
        if (_firstPostBitmap)
        {
            _firstPostBitmap = false;
            fetchAndUpdateHyperLinks();
        }

        // The cast assumes this view's renderer produces RefCountedPdfBitmap instances; any other
        // bitmap type throws ClassCastException here.
        RefCountedPdfBitmap pdfBitmap = (RefCountedPdfBitmap)bitmap;
        
        if (_hyperlinkOutlinerEnabled)
        {
            // Drawing happens before super.postBitmap, so the outlines are already in the pixels
            // when the base class takes the bitmap.
            outlinePdfHyperlink(pdfBitmap);
        }
        
        super.postBitmap(pdfBitmap);
    }

    private void fetchAndUpdateHyperLinks()
    {
        // Without an asset or a link array, the list stays null, and the tap handler and outliner
        // then do nothing.
        if (_pdfAsset != null && _pdfAsset.hyperLinks != null)
        {
            _hyperLinksInSubPageRegion = new ArrayList<LinkInfo>();

            LinkInfo[] hyperLinksInPage = _pdfAsset.hyperLinks;

            for (int i = 0; i < hyperLinksInPage.length; i++)
            {
                LinkInfo hyperlink = hyperLinksInPage[i];

                // If part or all of the hyperlink is in the subpageregion, we should add it.
                RectF rectInSubPage = new RectF(hyperlink.rect);

                // RectF.intersect replaces rectInSubPage with the overlap and returns true only if
                // the rects intersect. Links wholly outside the region are dropped and partial
                // ones are trimmed. Example: region (100,200,400,600) and link (50,250,150,300)
                // give (100,250,150,300), and the offset below turns that into (0,50,50,100).
                if (rectInSubPage.intersect(_subPageRegion))
                {
                    // Make the hyperlink rect relative to the top-left of the sub-page region.
                    rectInSubPage.offset(-_subPageRegion.left, -_subPageRegion.top); 
                    // Builds a new LinkInfo of the same subtype carrying the clipped rect, so the
                    // asset's own link objects are not modified.
                    _hyperLinksInSubPageRegion.add(copyLinkInfoWithNewRect(hyperlink, rectInSubPage));
                }
            }

            // Computes scaledRect right away, so taps can hit links on the first bitmap without
            // waiting for a scaling change.
            updateHyperLinks();
        }
    }
    
    private void updateHyperLinks()
    {
        // Does nothing until fetchAndUpdateHyperLinks has built a non-empty list, so an early
        // setScalingFactor call has no effect on links.
        if (_hyperLinksInSubPageRegion != null && !_hyperLinksInSubPageRegion.isEmpty())
        {
            for (int i = 0; i < _hyperLinksInSubPageRegion.size(); i++)
            {
                LinkInfo hyperLink = _hyperLinksInSubPageRegion.get(i);
                RectF origRect = hyperLink.rect;
                // scaledRect is recomputed from the unscaled rect each time, not from the previous
                // scaledRect, so repeated calls never compound. Continuing the example, rect
                // (0,50,50,100) at a scaling factor of 2 becomes (0,100,100,200).
                hyperLink.scaledRect = new RectF(origRect.left * _scalingFactor,
                                                 origRect.top * _scalingFactor,
                                                 origRect.right * _scalingFactor,
                                                 origRect.bottom * _scalingFactor);
            }
        }
    }

    /***
     * Outline the displayed pdf hyperlinks for debugging test.
     * @param pdfBitmap that we want to outline.
     */
    private void outlinePdfHyperlink(RefCountedPdfBitmap pdfBitmap)
    {
        if (_hyperLinksInSubPageRegion != null &&
            !_hyperLinksInSubPageRegion.isEmpty() &&
            pdfBitmap != null)
        {
            Bitmap bitmap = pdfBitmap.getBitmap();
            // Draws straight into the posted bitmap's pixels; Android's Canvas constructor
            // requires that bitmap to be mutable.
            Canvas canvas = new Canvas(bitmap);
            
            for (int i = 0; i < _hyperLinksInSubPageRegion.size(); i++)
            {
                LinkInfo hyperLink = _hyperLinksInSubPageRegion.get(i);
                
                // Skips links whose scaledRect has not been computed yet.
                if (hyperLink.scaledRect != null)
                {
                    Paint paint = new Paint();
                
                    paint.setColor(Color.BLUE);
                    paint.setStrokeWidth(2);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawRect(hyperLink.scaledRect.left, hyperLink.scaledRect.top, hyperLink.scaledRect.right, hyperLink.scaledRect.bottom, paint);
                }
            }
        }
    }

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
    {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returns true for every down event; only onSingleTapConfirmed decides whether a tap
            // hit a link.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            boolean isHyperLinkClicked = false;

            if (_hyperLinksInSubPageRegion != null && !_hyperLinksInSubPageRegion.isEmpty())
            {
                int locationOfViewInScreen[] = new int[2];
                // Raw event coordinates are relative to the screen, so subtracting the view's
                // screen origin puts them in the same view space as scaledRect. Example: a raw tap
                // at (300,500) on a view at (100,200) gives (200,300).
                getLocationOnScreen(locationOfViewInScreen);

                PointF ptInView = new PointF();
                ptInView.x = e.getRawX() - locationOfViewInScreen[0];
                ptInView.y = e.getRawY() - locationOfViewInScreen[1];

                // The loop does not stop at the first match, so every link whose rect contains the
                // point is handled.
                for (int i = 0; i < _hyperLinksInSubPageRegion.size(); i++)
                {
                    LinkInfo hyperlink = _hyperLinksInSubPageRegion.get(i);
                    RectF hyperLinkRectInSubPageRegion = hyperlink.scaledRect;
                    
                    if (hyperLinkRectInSubPageRegion != null &&
                        hyperLinkRectInSubPageRegion.contains(ptInView.x,ptInView.y))
                    {
                        if (hyperlink instanceof LinkInfoExternal)
                        {
                            DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "ExternalHyperlink: %s is tapped.", ((LinkInfoExternal) hyperlink).url);
                            Uri hyperLinkUri = Uri.parse(((LinkInfoExternal) hyperlink).url);
                            // External links hand their URL, parsed as a Uri, to the navigation
                            // controller.
                            _context.getNavigationController().handleUri(null, hyperLinkUri, true);
                            isHyperLinkClicked = true;
                        }
                        else if (hyperlink instanceof LinkInfoInternal)
                        {
                            DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "InternalHyperlink: %d is tapped.", ((LinkInfoInternal) hyperlink).pageNumber);
                            String navtoUrl = "navto://relative/current#" + Integer.toString(((LinkInfoInternal) hyperlink).pageNumber);
                            Uri hyperLinkUri = Uri.parse(navtoUrl);
                            _context.getNavigationController().handleNavToUri(hyperLinkUri);
                            isHyperLinkClicked = true;
                        }
                        else if (hyperlink instanceof LinkInfoRemote)
                        {
                            // Remote links are only logged and leave isHyperLinkClicked false, so
                            // a tap on one alone is reported as unhandled.
                            DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "RemoteHyperlink: %s %d is tapped.", ((LinkInfoRemote) hyperlink).fileSpec, ((LinkInfoRemote) hyperlink).pageNumber);
                        }
                        else
                        {
                            DpsLog.e(DpsLogCategory.PDF_HYPER_LINK, "Unknown Hyperlink is tapped: %s" + hyperlink.toString());
                        }
                    }
                }
            }

            // True when at least one external or internal link contained the tap point.
            return isHyperLinkClicked;
        }
    };
    
    /**
     * Returns a copy of the link with its rect replaced by newRect, keeping the subtype's own
     * fields (URL, page number, file spec, new-window flag). For any other LinkInfo subtype it
     * logs an error and returns null.
     */
    private LinkInfo copyLinkInfoWithNewRect(LinkInfo oldLinkInfo, RectF newRect)
    {
        LinkInfo newLinkInfo = null;

        if (oldLinkInfo instanceof LinkInfoExternal)
        {
            newLinkInfo = new LinkInfoExternal(newRect.left, newRect.top, newRect.right, newRect.bottom, ((LinkInfoExternal) oldLinkInfo).url);
        }
        else if (oldLinkInfo instanceof LinkInfoInternal)
        {
            newLinkInfo = new LinkInfoInternal(newRect.left, newRect.top, newRect.right, newRect.bottom, ((LinkInfoInternal) oldLinkInfo).pageNumber);
        }
        else if (oldLinkInfo instanceof LinkInfoRemote)
        {
            newLinkInfo = new LinkInfoRemote(newRect.left, newRect.top, newRect.right, newRect.bottom, ((LinkInfoRemote) oldLinkInfo).fileSpec, ((LinkInfoRemote) oldLinkInfo).pageNumber, ((LinkInfoRemote) oldLinkInfo).newWindow);
        }
        else
        {
            DpsLog.e(DpsLogCategory.PDF_HYPER_LINK, "Invalid LinkInfo");
        }

        return newLinkInfo;
    }
}
