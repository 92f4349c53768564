/*
 * Stand-in for the Google Maps JavaScript API (a map server and renderer, not rebuilt here), served
 * by googlemaps.https.Handler. Only the google.maps members that GMapsFX calls for this program:
 * the map is a plain area with its markers at their Web Mercator pixel positions, and a click hands
 * the 'click' listeners {latLng} of the point under the pointer.
 */
var google = { maps: { MapTypeId: { ROADMAP: 'roadmap' } } };

(function (maps) {
    var listeners = [];

    maps.event = {
        addListener: function (target, name, handler) {
            var listener = { target: target, name: name, handler: handler };
            listeners.push(listener);
            return listener;
        },
        trigger: function (target, name, arg) {
            listeners.forEach(function (l) {
                if (l.target === target && l.name === name) {
                    l.handler(arg);
                }
            });
        }
    };

    maps.LatLng = function (lat, lng) {
        this.lat = function () { return lat; };
        this.lng = function () { return lng; };
    };

    // Web Mercator: 256 * 2^zoom pixels round the world at that zoom.
    function scale(zoom) {
        return 256 * Math.pow(2, zoom);
    }

    function toPixel(latLng, zoom) {
        var sin = Math.sin(latLng.lat() * Math.PI / 180);
        return {
            x: (latLng.lng() + 180) / 360 * scale(zoom),
            y: (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale(zoom)
        };
    }

    function fromPixel(x, y, zoom) {
        var n = Math.PI - 2 * Math.PI * y / scale(zoom);
        return new maps.LatLng(Math.atan(Math.sinh(n)) * 180 / Math.PI, x / scale(zoom) * 360 - 180);
    }

    maps.Map = function (div, options) {
        var map = this;
        this.div = div;
        this.center = options.center;
        this.zoom = options.zoom;
        this.markers = [];
        div.style.cssText += ';position:relative;overflow:hidden;background:#e5e3df';
        div.addEventListener('click', function (e) {
            var box = div.getBoundingClientRect();
            var c = toPixel(map.center, map.zoom);
            maps.event.trigger(map, 'click', { latLng: fromPixel(
                c.x + e.clientX - box.left - div.clientWidth / 2,
                c.y + e.clientY - box.top - div.clientHeight / 2, map.zoom) });
        });
        maps.event.addListener(this, 'resize', function () { map.draw(); });
        window.addEventListener('resize', function () { map.draw(); });
    };

    maps.Map.prototype.draw = function () {
        var map = this;
        var c = toPixel(this.center, this.zoom);
        this.markers.forEach(function (m) {
            var p = toPixel(m.position, map.zoom);
            m.pin.style.left = (p.x - c.x + map.div.clientWidth / 2 - 6) + 'px';
            m.pin.style.top = (p.y - c.y + map.div.clientHeight / 2 - 6) + 'px';
        });
    };

    maps.Marker = function (options) {
        this.position = options.position;
        this.map = null;
        this.pin = document.createElement('div');
        this.pin.title = options.title;
        this.pin.style.cssText = 'position:absolute;width:12px;height:12px;border-radius:6px;background:#d22';
    };

    maps.Marker.prototype.setMap = function (map) {
        if (this.map) {
            this.map.markers.splice(this.map.markers.indexOf(this), 1);
            this.map.div.removeChild(this.pin);
        }
        this.map = map;
        if (map) {
            map.markers.push(this);
            map.div.appendChild(this.pin);
            map.draw();
        }
    };
})(google.maps);
