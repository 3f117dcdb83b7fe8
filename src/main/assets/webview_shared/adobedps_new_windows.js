// Links that open a new window (target="_blank", window.open) go to the viewer instead
// (DpsBridge.openInNewWindow), which opens them in the app or in another app.
(function () {
    if (window.__dpsNewWindows || !window.DpsBridge) {
        return;
    }
    window.__dpsNewWindows = true;
    document.addEventListener('click', function (e) {
        var element = e.target;
        while (element && element.tagName !== 'A') {
            element = element.parentElement;
        }
        if (element && element.href && element.target === '_blank') {
            e.preventDefault();
            DpsBridge.openInNewWindow(element.href);
        }
    }, false);
    window.open = function (url) {
        if (url) {
            DpsBridge.openInNewWindow(String(url));
        }
        return null;
    };
})();
