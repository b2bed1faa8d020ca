// Page side of the native plugin bridge (cordova.CordovaPlugin.exec). MyPlugin.<action>(args...)
// runs that action of the "Navigation" plugin; "deviceready" fires once the page is parsed.
var cordova = {
	callbackId: 0,
	callbacks: {},
	exec: function(success, fail, service, action, args) {
		var id = service + cordova.callbackId++;
		if (success) cordova.callbacks[id] = success;
		window[service].exec(action, JSON.stringify(args || []), id);
	},
	callbackSuccess: function(id) {
		var success = cordova.callbacks[id];
		delete cordova.callbacks[id];
		if (success) success();
	}
};

var MyPlugin = {};
['linkMe', 'linkNext', 'linkPrev', 'linkCalendar', 'linkQRCode', 'linkMap', 'linkOfflineMap', 'linkNative',
	'linkRSS', 'audioHandler', 'navigateCalendar', 'navigateCalendarDay', 'navigateEventContent',
	'navigateSupplierContent', 'navigatePackContent', 'navigateSightContent', 'navigateCalendarMonth',
	'linkContentWithEvent', 'addremoveMyEvent', 'gpsCoordinate', 'linkLeafletMap', 'linkOrderType',
	'linkCalculatorID', 'linkFileDownload', 'linkContentCategory', 'linkFavorites', 'linkPic', 'playAudio',
	'linkParent', 'linkChildren'].forEach(function(action) {
	MyPlugin[action] = function() {
		cordova.exec(null, null, 'Navigation', action, Array.prototype.slice.call(arguments));
	};
});

document.addEventListener('DOMContentLoaded', function() {
	var event = document.createEvent('Events');
	event.initEvent('deviceready', false, false);
	document.dispatchEvent(event);
}, false);
