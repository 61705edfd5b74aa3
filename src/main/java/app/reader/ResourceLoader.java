package app.reader;

// EN: Local handler for resource loading.
// KO: 리소스 로딩을 위한 로컬 핸들러입니다.
class ResourceLoader implements ResourceHandler {
    final BookView owner;

    ResourceLoader(BookView bv) {
        owner = bv;
    }

    @Override
    public void onMessage(String s) {
    }

    @Override
    public String loadResource(String resourcePath) {
        // Only the named stylesheet path gets formatter CSS. Every other path, or a null or empty
        // result, returns an empty string.
        if (resourcePath.contains("skyepub.css") && owner.pageFormatter != null) {
            String css = owner.pageFormatter.getCustomCss(owner.chapterIndex);
            if (css != null && !css.isEmpty()) {
                return css;
            }
        }
        return "";
    }
}
