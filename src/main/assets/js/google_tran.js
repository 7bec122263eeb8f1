// The tk parameter of a translate request: a hash of the text and its length.
function token(text) {
    var h = 0;
    for (var i = 0; i < text.length; i++) {
        h = (h * 31 + text.charCodeAt(i)) % 1000000;
    }
    return h + "." + text.length;
}
