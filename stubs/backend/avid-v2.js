/* Stand-in of the viewability script (outside code), put into the ad's WebView: the avidbridge the library calls,
   keeping the last screen mode and view state it is sent. */
window.avidbridge = {
  screenMode: null,
  viewState: null,
  setScreenMode: function (mode) { this.screenMode = mode; },
  setNativeViewState: function (state) { this.viewState = state; }
};
