// Shared by the map pages (ml_leaflet_map, leaflet_map, gpx_map, ml_gpx_map, my_gpx_map.html): a
// Leaflet map in #map with the points, popups and GPX track that the page reads from its activity's
// "Android" JavaScript interface.
var map, mapPoints = [];

// Street tiles come from the net; offline the markers stand on a blank map.
function createMap(online) {
	map = L.map('map');
	if (online) {
		L.tileLayer('https://{s}.tile.openstreetmap.org/{z}/{x}/{y}.png', {
			maxZoom: 19,
			attribution: '&copy; OpenStreetMap'
		}).addTo(map);
	}
}

// A marker whose popup holds the title, the description and the buttons: each {label, action},
// shown as the image img (with label as its text) when img is given. fontSize is an HTML font size
// (1-7). An icon without a url is the default marker, one without a size 40x40.
function addPoint(lat, lng, iconUrl, width, height, title, desc, buttons, fontSize) {
	var w = width || 40, h = height || 40;
	var icon = L.icon({iconUrl: iconUrl || 'jelolo2.png', iconSize: [w, h], iconAnchor: [w / 2, h], popupAnchor: [0, -h]});
	var box = document.createElement('font');
	if (fontSize) box.size = fontSize;
	box.innerHTML = '<b></b><p></p>';
	box.firstChild.innerHTML = title || '';
	box.lastChild.innerHTML = desc || '';
	buttons.forEach(function(b) {
		var el = document.createElement(b.img ? 'img' : 'button');
		if (b.img) {
			el.src = b.img;
			el.alt = b.label;
		} else {
			el.textContent = b.label;
		}
		el.onclick = b.action;
		box.appendChild(el);
	});
	L.marker([lat, lng], {icon: icon}).bindPopup(box).addTo(map);
	mapPoints.push([lat, lng]);
}

// Draws the track segments and routes of a GPX text as lines.
function addGpxTrack(gpx) {
	if (!gpx) return;
	var doc = new DOMParser().parseFromString(gpx, 'text/xml');
	[['trkseg', 'trkpt'], ['rte', 'rtept']].forEach(function(tags) {
		var parts = doc.getElementsByTagName(tags[0]);
		for (var i = 0; i < parts.length; i++) {
			var pts = parts[i].getElementsByTagName(tags[1]), line = [];
			for (var j = 0; j < pts.length; j++) {
				line.push([+pts[j].getAttribute('lat'), +pts[j].getAttribute('lon')]);
			}
			if (line.length) {
				L.polyline(line, {color: '#c81e1e', weight: 4}).addTo(map);
				mapPoints = mapPoints.concat(line);
			}
		}
	});
}

// Zooms to everything drawn.
function showAll() {
	if (mapPoints.length > 1) map.fitBounds(mapPoints, {padding: [30, 30]});
	else if (mapPoints.length == 1) map.setView(mapPoints[0], 16);
	else map.fitWorld();
}

// A walk (gpx_map, ml_gpx_map, my_gpx_map.html): the walk items, each with the show (when it has a
// page) and route buttons, as images when withImages, and the GPX track; then zooms to them.
function showWalk(withImages) {
	createMap(true);
	for (var i = 0; i < Android.getCoordinatesSize(); i++) (function(i) {
		var buttons = [];
		if (Android.hasNextPage(i)) buttons.push({img: withImages && Android.getInfoButtonPath(), label: Android.getShowString(), action: function() { Android.openPage(i); }});
		buttons.push({img: withImages && Android.getRouteButtonPath(), label: Android.getRouteString(), action: function() { Android.planRoute(i); }});
		addPoint(Android.getLatAt(i), Android.getLongAt(i), Android.getIconUrl(i), 0, 0, Android.getTitleAt(i), Android.getDescAt(i), buttons);
	})(i);
	try {
		addGpxTrack(Android.getGpxContent());
	} catch (e) {
		console.log('no gpx track: ' + e);
	}
	showAll();
}
