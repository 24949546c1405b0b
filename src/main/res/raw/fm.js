// The SDK's creative helper: reports its version and the page's load, and lets a creative give up
(function () {
    var VERSION = "1.0.0";

    function send(url) {
        var iframe = document.createElement("iframe");
        iframe.style.display = "none";
        iframe.src = url;
        document.documentElement.appendChild(iframe);
        document.documentElement.removeChild(iframe);
    }

    window.fm = {
        version: VERSION,
        failLoad: function () { send("fm://failLoad"); },
        nobid: function () { send("fm://nobid"); }
    };

    send("fm://version?versionString=" + VERSION);
    window.addEventListener("load", function () { send("fm://loaded"); });
})();
