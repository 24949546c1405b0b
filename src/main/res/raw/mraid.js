// MRAID for ad creatives: window.mraid for the creative, window.mraidbridge for the SDK's native side
(function () {
    var state = "loading", placementType = "inline", viewable = false;
    var screenSize = {width: 0, height: 0}, maxSize = {width: 0, height: 0};
    var defaultPosition = {x: 0, y: 0, width: 0, height: 0};
    var currentPosition = {x: 0, y: 0, width: 0, height: 0};
    var orientationProperties = {allowOrientationChange: true, forceOrientation: "none"};
    var useCustomClose = false;
    var listeners = {};
    var queue = [], busy = false;

    function fire(event, args) {
        (listeners[event] || []).slice().forEach(function (listener) {
            listener.apply(null, args || []);
        });
    }

    // One command at a time; the next goes after the native side's nativeCallComplete
    function sendNext() {
        if (busy || queue.length === 0) {
            return;
        }
        busy = true;
        var iframe = document.createElement("iframe");
        iframe.style.display = "none";
        iframe.src = queue.shift();
        document.documentElement.appendChild(iframe);
        document.documentElement.removeChild(iframe);
    }

    function call(command, params) {
        var query = [];
        for (var name in params || {}) {
            query.push(encodeURIComponent(name) + "=" + encodeURIComponent(params[name]));
        }
        queue.push("mraid://" + command + (query.length ? "?" + query.join("&") : ""));
        sendNext();
    }

    window.mraidbridge = {
        nativeCallComplete: function (command) {
            busy = false;
            sendNext();
        },
        notifyReadyEvent: function () { fire("ready"); },
        notifyErrorEvent: function (message, action) { fire("error", [message, action]); },
        notifySizeChangeEvent: function (width, height) { fire("sizeChange", [width, height]); },
        setState: function (value) {
            state = value;
            fire("stateChange", [state]);
        },
        setIsViewable: function (value) {
            if (viewable !== value) {
                viewable = value;
                fire("viewableChange", [viewable]);
            }
        },
        setPlacementType: function (value) { placementType = value; },
        setScreenSize: function (width, height) { screenSize = {width: width, height: height}; },
        setMaxSize: function (width, height) { maxSize = {width: width, height: height}; },
        setDefaultPosition: function (x, y, width, height) {
            defaultPosition = {x: x, y: y, width: width, height: height};
        },
        setCurrentPosition: function (x, y, width, height) {
            currentPosition = {x: x, y: y, width: width, height: height};
        }
    };

    window.mraid = {
        getVersion: function () { return "2.0"; },
        getState: function () { return state; },
        getPlacementType: function () { return placementType; },
        isViewable: function () { return viewable; },
        getScreenSize: function () { return screenSize; },
        getMaxSize: function () { return maxSize; },
        getDefaultPosition: function () { return defaultPosition; },
        getCurrentPosition: function () { return currentPosition; },
        getOrientationProperties: function () { return orientationProperties; },
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        removeEventListener: function (event, listener) {
            listeners[event] = (listeners[event] || []).filter(function (l) {
                return listener !== undefined && l !== listener;
            });
        },
        close: function () { call("close"); },
        open: function (url) { call("open", {url: url}); },
        expand: function (url) {
            var params = {shouldUseCustomClose: useCustomClose};
            if (url) {
                params.url = url;
            }
            call("expand", params);
        },
        useCustomClose: function (value) {
            useCustomClose = !!value;
            call("usecustomclose", {shouldUseCustomClose: useCustomClose});
        },
        setOrientationProperties: function (properties) {
            orientationProperties = properties;
            call("setOrientationProperties", {
                allowOrientationChange: properties.allowOrientationChange !== false,
                forceOrientation: properties.forceOrientation || "none"
            });
        },
        playVideo: function (url) { call("playVideo", {url: url}); },
        storePicture: function (url) { call("storePicture", {url: url}); },
        createCalendarEvent: function (event) { call("createCalendarEvent", {url: JSON.stringify(event)}); }
    };
})();
