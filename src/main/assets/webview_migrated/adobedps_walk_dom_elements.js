// Walks the page's elements once and marks those that scroll their own content: a touch that
// scrolls one of them belongs to the page (the event bridge reports it as consumed).
(function () {
    if (window.__dpsWalkedDom) {
        return;
    }
    window.__dpsWalkedDom = true;
    function scrolls(element) {
        var style = window.getComputedStyle(element);
        var canX = /(auto|scroll)/.test(style.overflowX) && element.scrollWidth > element.clientWidth;
        var canY = /(auto|scroll)/.test(style.overflowY) && element.scrollHeight > element.clientHeight;
        return canX || canY;
    }
    function markInnerScroll() {
        window.__dpsInnerScroll = true;
    }
    var elements = document.body ? document.body.getElementsByTagName('*') : [];
    for (var i = 0; i < elements.length; i++) {
        if (scrolls(elements[i])) {
            elements[i].addEventListener('scroll', markInnerScroll, false);
        }
    }
})();
