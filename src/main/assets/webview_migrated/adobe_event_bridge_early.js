// Installed as the page starts loading (migrated content, whose scripts may stop touch events
// before the page has finished): the same event bridge as adobe_event_bridge.js, which then finds
// it in place.
(function () {
    if (window.__dpsEventBridge || !window.DpsBridge) {
        return;
    }
    window.__dpsEventBridge = true;
    var last = null;
    function report(e) {
        var touch = e.changedTouches && e.changedTouches[0];
        var x = touch ? Math.round(touch.screenX) : 0;
        var y = touch ? Math.round(touch.screenY) : 0;
        var dx = last && e.type === 'touchmove' ? last.x - x : 0;
        var dy = last && e.type === 'touchmove' ? last.y - y : 0;
        last = e.type === 'touchend' || e.type === 'touchcancel' ? null : {x: x, y: y};
        var consumed = e.defaultPrevented || (e.type !== 'touchstart' && window.__dpsInnerScroll === true);
        if (e.type === 'touchend' || e.type === 'touchcancel') {
            window.__dpsInnerScroll = false;
        }
        DpsBridge.jsEvent(e.type, Math.round(window.scrollX), Math.round(window.scrollY), dx, dy, consumed);
    }
    ['touchstart', 'touchmove', 'touchend', 'touchcancel'].forEach(function (type) {
        window.addEventListener(type, report, false);
    });
})();
