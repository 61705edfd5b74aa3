/*
 * Builds the script each chapter page runs; the engine calls its global functions by name and
 * parses what they return or send. All sections share window.__ps, which is created only if
 * absent, so a second injection keeps the page size, selection and highlights and adds the event
 * listeners only once. Until resizeLayout sets pageW and pageH, page math falls back to the window
 * size; resizeLayout answers later through systemevent:pagingEnd, after fonts are ready. The text
 * map is rebuilt on every call, while the element list is cached until document.body changes.
 */
package app.reader;

/**
 * The page script the engine injects into each chapter's web view: it lays the chapter out in pages (CSS
 * columns the size of the view, or vertical pages for vertical writing and scroll mode), answers the calls
 * the engine makes by name (resizeLayout, movePage, getRects, findAll, ...) in the formats its parsers read,
 * and reports back through systemevent:pagingEnd|link|scroll|click and msg: URLs.
 */
final class PageScripts {

    /**
     * Private and empty, so the class, which holds only static strings and methods, is never
     * instantiated.
     */
    private PageScripts() {
    }

    /**
     * Shared state, the callback sender and small helpers.
     */
    private static final String STATE = """
            var __ps = window.__ps || (window.__ps = {
                unit: 'px', pageW: 0, pageH: 0, gap: 0,
                rtl: false, vertical: false, scroll: false,
                elements: null, sel: null, hl: [], marked: null, markedColor: '',
                scrollTimer: 0, listening: false
            });
            function psSend(url) {
                window.location.href = url;
            }
            function psPageW() {
                return __ps.pageW > 0 ? __ps.pageW : (window.innerWidth || 1);
            }
            function psPageH() {
                return __ps.pageH > 0 ? __ps.pageH : (window.innerHeight || 1);
            }
            function psScrollX() {
                return window.pageXOffset || window.scrollX || 0;
            }
            function psScrollY() {
                return window.pageYOffset || window.scrollY || 0;
            }
            function psColor(color) {
                color = String(color);
                return /^[0-9a-fA-F]{3,8}$/.test(color) ? '#' + color : color;
            }
            function psStyle(id, css) {
                var style = document.getElementById(id);
                if (!style) {
                    style = document.createElement('style');
                    style.id = id;
                    (document.head || document.documentElement).appendChild(style);
                }
                style.textContent = css;
            }
            """;

    /**
     * Column layout, page count, page moves and page lookups by id or unique index. resizeLayout takes the
     * engine's thirteen arguments: view width and height (view pixels, scaled to CSS pixels), font name, size (in
     * the unit setFontUnit gave), line height (percent, -1 for none), side and top/bottom margin ratios, two pages
     * a screen, full layout, right to left, global offsets, vertical writing, scroll mode. Full layout (every
     * caller passes false) and global offsets (body is index 0, so body-wide offsets need nothing more) change
     * nothing here.
     */
    private static final String LAYOUT = """
            function setFontUnit(unit) {
                __ps.unit = unit || 'px';
            }
            function resizeLayout(width, height, fontName, fontSize, lineHeight, gapRatio, edgeRatio,
                    doublePaged, fullLayout, rtl, globalOffset, vertical, scroll) {
                var start = Date.now();
                var ratio = window.innerWidth > 0 && width > 0 ? window.innerWidth / width : 1;
                var W = Math.round(width * ratio) || window.innerWidth;
                var H = Math.floor(height * ratio) || window.innerHeight;
                var m = Math.round(W * gapRatio / 2);
                var vm = Math.round(H * edgeRatio / 2);
                var columns = doublePaged && !vertical && !scroll ? 2 : 1;
                __ps.pageW = W;
                __ps.pageH = H;
                __ps.rtl = !!rtl;
                __ps.vertical = !!vertical && !scroll;
                __ps.scroll = !!scroll;
                __ps.gap = __ps.vertical ? 2 * vm : 2 * m;
                var colW = (W - 2 * m - (columns - 1) * 2 * m) / columns;
                var css = 'html{margin:0 !important;padding:0 !important;}'
                    + 'body{margin:' + vm + 'px ' + m + 'px !important;padding:0 !important;box-sizing:content-box !important;}'
                    + 'img,svg,video{max-width:' + (__ps.vertical ? W - 2 * m : colW) + 'px !important;'
                    + 'max-height:' + (H - 2 * vm) + 'px !important;break-inside:avoid;-webkit-column-break-inside:avoid;}';
                if (fontName) {
                    css += 'body,body *{font-family:"' + fontName + '" !important;}';
                }
                if (fontSize > 0) {
                    css += 'body{font-size:' + fontSize + __ps.unit + ' !important;}';
                }
                if (lineHeight > 0) {
                    css += 'body,body p{line-height:' + (lineHeight / 100) + ' !important;}';
                }
                if (__ps.scroll) {
                    css += 'body{width:' + (W - 2 * m) + 'px !important;height:auto !important;}';
                } else {
                    var cols = 'column-count:' + columns + ';-webkit-column-count:' + columns + ';'
                        + 'column-gap:' + __ps.gap + 'px;-webkit-column-gap:' + __ps.gap + 'px;'
                        + 'column-fill:auto;-webkit-column-fill:auto;';
                    css += 'html{height:' + H + 'px !important;' + (__ps.rtl && !__ps.vertical ? 'direction:rtl;' : '')
                        + (__ps.vertical ? 'writing-mode:vertical-rl;-webkit-writing-mode:vertical-rl;' : '') + '}'
                        + 'body{width:' + (W - 2 * m) + 'px !important;height:' + (H - 2 * vm) + 'px !important;' + cols + '}';
                }
                psStyle('__ps_layout', css);
                var report = function () {
                    psReportPaging(start);
                };
                void document.body.offsetHeight;
                if (document.fonts && document.fonts.ready) {
                    document.fonts.ready.then(function () {
                        setTimeout(report, 0);
                    });
                } else {
                    setTimeout(report, 0);
                }
            }
            function psPageCount() {
                var root = document.documentElement;
                if (__ps.vertical || __ps.scroll) {
                    return Math.max(1, Math.ceil((root.scrollHeight - 2) / psPageH()));
                }
                return Math.max(1, Math.ceil((root.scrollWidth - 2) / psPageW()));
            }
            function psReportPaging(start) {
                var n = psPageCount();
                var docW = __ps.vertical || __ps.scroll ? n * psPageW() : document.documentElement.scrollWidth;
                psSend('systemevent:pagingEnd?gap=' + __ps.gap + '&pageWidth=' + psPageW() + '&numberOfPages=' + n
                    + '&pageFactor=' + psPageW() + '&time=' + (Date.now() - start) + '&documentWidth=' + docW
                    + '&heightFactor=' + psPageH() + '&end');
            }
            function getTotalPageCount() {
                return psPageCount();
            }
            function movePage(page) {
                if (__ps.vertical || __ps.scroll) {
                    window.scrollTo(0, page * psPageH());
                } else {
                    window.scrollTo((__ps.rtl ? -page : page) * psPageW(), 0);
                }
            }
            function psCurrentPage() {
                if (__ps.vertical || __ps.scroll) {
                    return Math.round(psScrollY() / psPageH());
                }
                return Math.round((__ps.rtl ? -psScrollX() : psScrollX()) / psPageW());
            }
            function psPageAt(x, y) {
                if (__ps.vertical || __ps.scroll) {
                    return Math.floor(y / psPageH());
                }
                if (__ps.rtl) {
                    return Math.floor((psPageW() - x) / psPageW());
                }
                return Math.floor(x / psPageW());
            }
            function psPageOfRect(r) {
                return psPageAt(r.left + r.width / 2 + psScrollX(), r.top + r.height / 2 + psScrollY());
            }
            function psElementPage(el) {
                var rects = el.getClientRects();
                var r = rects.length ? rects[0] : el.getBoundingClientRect();
                if (!rects.length && !r.width && !r.height && !r.left && !r.top) {
                    return -1;
                }
                return psPageOfRect(r);
            }
            function getPageIndexById2(id) {
                var el = id ? document.getElementById(id) : null;
                return el ? psElementPage(el) : -1;
            }
            function getPageIndexById3(id) {
                return Math.max(0, getPageIndexById2(id));
            }
            function getPageIndexFromUniqueIndex(index) {
                var el = psElements()[index];
                return el ? psElementPage(el) : -1;
            }
            """;

    /**
     * Unique element indexes (body 0, then its elements in document order) and the text map: offsets count the
     * characters of all text below an element, so highlight spans added later change no index or offset.
     */
    private static final String INDEX = """
            function createElementIndexesForPC() {
                var list = [document.body];
                function walk(node) {
                    for (var i = 0; i < node.childNodes.length; i++) {
                        var c = node.childNodes[i];
                        if (c.nodeType !== 1) {
                            continue;
                        }
                        if (!c.__psHighlight) {
                            c.__psIndex = list.length;
                            list.push(c);
                        }
                        walk(c);
                    }
                }
                document.body.__psIndex = 0;
                walk(document.body);
                __ps.elements = list;
            }
            function psElements() {
                if (!__ps.elements || __ps.elements[0] !== document.body) {
                    createElementIndexesForPC();
                }
                return __ps.elements;
            }
            function psIndexOf(node) {
                var list = psElements();
                while (node && node !== document.body) {
                    if (node.nodeType === 1 && list[node.__psIndex] === node) {
                        return node.__psIndex;
                    }
                    node = node.parentNode;
                }
                return 0;
            }
            function psSkipped(el) {
                var name = el.nodeName.toLowerCase();
                return name === 'script' || name === 'style' || name === 'noscript';
            }
            function psTextMap() {
                var list = psElements();
                var map = { nodes: [], starts: [0], ends: [], text: '', len: 0 };
                var parts = [];
                var pos = 0;
                function walk(node) {
                    for (var i = 0; i < node.childNodes.length; i++) {
                        var c = node.childNodes[i];
                        if (c.nodeType === 3 && c.data.length) {
                            map.nodes.push({ node: c, start: pos });
                            parts.push(c.data);
                            pos += c.data.length;
                        } else if (c.nodeType === 1) {
                            var own = list[c.__psIndex] === c;
                            if (own) {
                                map.starts[c.__psIndex] = pos;
                            }
                            if (!psSkipped(c)) {
                                walk(c);
                            }
                            if (own) {
                                map.ends[c.__psIndex] = pos;
                            }
                        }
                    }
                }
                walk(document.body);
                map.ends[0] = pos;
                map.len = pos;
                map.text = parts.join('');
                return map;
            }
            function psGlobal(map, index, offset) {
                var s = map.starts[index];
                if (typeof s !== 'number') {
                    return -1;
                }
                return Math.min(map.ends[index], s + Math.max(0, offset));
            }
            function psEntry(map, node) {
                for (var i = 0; i < map.nodes.length; i++) {
                    if (map.nodes[i].node === node) {
                        return map.nodes[i];
                    }
                }
                return null;
            }
            function psPoint(map, g, isEnd) {
                var nodes = map.nodes;
                for (var i = 0; i < nodes.length; i++) {
                    var s = nodes[i].start;
                    var e = s + nodes[i].node.data.length;
                    if (isEnd ? (g > s && g <= e) : (g >= s && g < e)) {
                        return { node: nodes[i].node, offset: g - s };
                    }
                }
                if (!nodes.length) {
                    return null;
                }
                var last = nodes[nodes.length - 1].node;
                return g <= 0 ? { node: nodes[0].node, offset: 0 } : { node: last, offset: last.data.length };
            }
            function psPieces(map, g0, g1) {
                var pieces = [];
                for (var i = 0; i < map.nodes.length; i++) {
                    var s = map.nodes[i].start;
                    var e = s + map.nodes[i].node.data.length;
                    if (e > g0 && s < g1) {
                        pieces.push({ node: map.nodes[i].node, from: Math.max(g0, s) - s, to: Math.min(g1, e) - s });
                    }
                }
                return pieces;
            }
            function psNodePos(map, node, atEnd) {
                if (node.nodeType === 3) {
                    var entry = psEntry(map, node);
                    return entry ? entry.start + (atEnd ? node.data.length : 0) : -1;
                }
                var list = psElements();
                if (list[node.__psIndex] === node) {
                    return atEnd ? map.ends[node.__psIndex] : map.starts[node.__psIndex];
                }
                var found = -1;
                for (var i = 0; i < map.nodes.length; i++) {
                    if (node.contains(map.nodes[i].node)) {
                        found = map.nodes[i].start + (atEnd ? map.nodes[i].node.data.length : 0);
                        if (!atEnd) {
                            break;
                        }
                    }
                }
                return found;
            }
            function psBoundary(map, container, offset) {
                if (container.nodeType === 3) {
                    var entry = psEntry(map, container);
                    return entry ? entry.start + offset : -1;
                }
                var child = container.childNodes[offset];
                return child ? psNodePos(map, child, false) : psNodePos(map, container, true);
            }
            function getElementTextLengthByUniqueIndex(index) {
                var map = psTextMap();
                return typeof map.starts[index] === 'number' ? map.ends[index] - map.starts[index] : 0;
            }
            function getTextByUniqueIndexes(startIndex, startOffset, endIndex, endOffset) {
                var map = psTextMap();
                var g0 = psGlobal(map, startIndex, startOffset);
                var g1 = psGlobal(map, endIndex, endOffset);
                return g0 < 0 || g1 < g0 ? '' : map.text.substring(g0, g1);
            }
            function getTextInBody() {
                return psTextMap().text;
            }
            """;

    /**
     * Selection, highlights drawn into the page and the rectangles of a range (inclusive end offset).
     */
    private static final String SELECTION = """
            function psRange(map, g0, g1) {
                var a = psPoint(map, g0, false);
                var b = psPoint(map, g1, true);
                if (!a || !b) {
                    return null;
                }
                var range = document.createRange();
                range.setStart(a.node, a.offset);
                range.setEnd(b.node, b.offset);
                return range;
            }
            function createSelectionByUniqueIndexes(startIndex, startOffset, endIndex, endOffset) {
                var map = psTextMap();
                var g0 = psGlobal(map, startIndex, startOffset);
                var g1 = psGlobal(map, endIndex, endOffset + 1);
                if (g0 < 0 || g1 <= g0) {
                    __ps.sel = null;
                    return;
                }
                __ps.sel = { start: g0, end: g1 };
                var range = psRange(map, g0, g1);
                var selection = window.getSelection();
                if (range && selection) {
                    selection.removeAllRanges();
                    selection.addRange(range);
                }
            }
            function saveSelectionByUniqueIndexes() {
                var selection = window.getSelection();
                if (!selection || !selection.rangeCount) {
                    return;
                }
                var range = selection.getRangeAt(0);
                var map = psTextMap();
                var g0 = psBoundary(map, range.startContainer, range.startOffset);
                var g1 = psBoundary(map, range.endContainer, range.endOffset);
                __ps.sel = g0 >= 0 && g1 > g0 ? { start: g0, end: g1 } : null;
            }
            function setContentEditable() {
                document.body.contentEditable = 'true';
            }
            function setContentUneditable() {
                document.body.contentEditable = 'false';
            }
            function highlightSelection2(color) {
                if (!__ps.sel) {
                    return;
                }
                var pieces = psPieces(psTextMap(), __ps.sel.start, __ps.sel.end);
                for (var i = 0; i < pieces.length; i++) {
                    var p = pieces[i];
                    if (!/\\S/.test(p.node.data.substring(p.from, p.to))) {
                        continue;
                    }
                    if (p.to < p.node.data.length) {
                        p.node.splitText(p.to);
                    }
                    var text = p.from > 0 ? p.node.splitText(p.from) : p.node;
                    var span = document.createElement('span');
                    span.__psHighlight = true;
                    span.className = '__ps_hl';
                    span.setAttribute('data-ps-color', color);
                    text.parentNode.insertBefore(span, text);
                    span.appendChild(text);
                    __ps.hl.push(span);
                }
                __ps.sel = null;
                var selection = window.getSelection();
                if (selection) {
                    selection.removeAllRanges();
                }
            }
            function applyHighlightStyle() {
                for (var i = 0; i < __ps.hl.length; i++) {
                    __ps.hl[i].style.backgroundColor = __ps.hl[i].getAttribute('data-ps-color');
                }
            }
            function getRects(startIndex, startOffset, endIndex, endOffset) {
                var map = psTextMap();
                var g0 = psGlobal(map, startIndex, startOffset);
                var g1 = psGlobal(map, endIndex, endOffset + 1);
                if (g0 < 0 || g1 <= g0) {
                    return '';
                }
                var pieces = psPieces(map, g0, g1);
                var sx = psScrollX();
                var sy = psScrollY();
                var boxes = [];
                for (var i = 0; i < pieces.length; i++) {
                    var range = document.createRange();
                    range.setStart(pieces[i].node, pieces[i].from);
                    range.setEnd(pieces[i].node, pieces[i].to);
                    var rects = range.getClientRects();
                    for (var k = 0; k < rects.length; k++) {
                        var r = rects[k];
                        if (r.width <= 0 || r.height <= 0) {
                            continue;
                        }
                        var box = { left: r.left + sx, top: r.top + sy, right: r.right + sx, bottom: r.bottom + sy };
                        var last = boxes[boxes.length - 1];
                        if (last && Math.abs(last.top - box.top) < 1 && Math.abs(last.bottom - box.bottom) < 1
                                && box.left <= last.right + 1 && box.right >= last.left - 1) {
                            last.left = Math.min(last.left, box.left);
                            last.right = Math.max(last.right, box.right);
                        } else {
                            boxes.push(box);
                        }
                    }
                }
                var out = [];
                for (var j = 0; j < boxes.length; j++) {
                    out.push('left=' + Math.round(boxes[j].left) + '&top=' + Math.round(boxes[j].top)
                        + '&right=' + Math.round(boxes[j].right) + '&bottom=' + Math.round(boxes[j].bottom) + '&end');
                }
                return out.join('###');
            }
            """;

    /**
     * Carets and node information at a point in view (CSS pixel) coordinates.
     */
    private static final String CARETS = """
            function psCharRect(node, i) {
                var range = document.createRange();
                range.setStart(node, i);
                range.setEnd(node, i + 1);
                return range.getBoundingClientRect();
            }
            function psCharAt(x, y) {
                var node = null;
                var offset = 0;
                if (document.caretRangeFromPoint) {
                    var range = document.caretRangeFromPoint(x, y);
                    if (range) {
                        node = range.startContainer;
                        offset = range.startOffset;
                    }
                } else if (document.caretPositionFromPoint) {
                    var position = document.caretPositionFromPoint(x, y);
                    if (position) {
                        node = position.offsetNode;
                        offset = position.offset;
                    }
                }
                if (!node || node.nodeType !== 3 || !node.data.length) {
                    return null;
                }
                var tries = [offset, offset - 1];
                for (var t = 0; t < tries.length; t++) {
                    var i = tries[t];
                    if (i >= 0 && i < node.data.length) {
                        var r = psCharRect(node, i);
                        if (x >= r.left && x <= r.right && y >= r.top && y <= r.bottom) {
                            return { node: node, offset: i };
                        }
                    }
                }
                return { node: node, offset: Math.min(offset, node.data.length - 1) };
            }
            function psCaret(map, node, i) {
                var entry = psEntry(map, node);
                if (!entry) {
                    return 'nomatch';
                }
                var g = entry.start + i;
                var index = psIndexOf(node.parentNode);
                var r = psCharRect(node, i);
                return 'left=' + Math.round(r.left) + '&right=' + Math.round(r.right) + '&top=' + Math.round(r.top)
                    + '&bottom=' + Math.round(r.bottom) + '&char=' + node.data.charAt(i) + '&index=' + index
                    + '&offset=' + (g - map.starts[index]) + '&totallength=' + (map.ends[index] - map.starts[index])
                    + '&coc=' + g + '&end';
            }
            function getCaret(x, y) {
                var c = psCharAt(x, y);
                return c ? psCaret(psTextMap(), c.node, c.offset) : 'nomatch';
            }
            function psWordChar(ch) {
                return ch.length === 1 && ch.charCodeAt(0) < 0x2E80 && !/[\\s.,;:!?()\\[\\]{}"\\u201c\\u201d\\u00ab\\u00bb\\u2026\\u2013\\u2014\\/]/.test(ch);
            }
            function getCarets(x, y) {
                var c = psCharAt(x, y);
                if (!c) {
                    return 'nomatch';
                }
                var data = c.node.data;
                var s = c.offset;
                var e = c.offset;
                if (psWordChar(data.charAt(s))) {
                    while (s > 0 && psWordChar(data.charAt(s - 1))) {
                        s--;
                    }
                    while (e < data.length - 1 && psWordChar(data.charAt(e + 1))) {
                        e++;
                    }
                }
                var map = psTextMap();
                return '#####' + psCaret(map, c.node, s) + '&#####' + psCaret(map, c.node, e) + '&#####FIN';
            }
            function psNodeInfo(el) {
                var name = el.nodeName.toLowerCase();
                var link = el;
                while (link && link.nodeType === 1 && link.nodeName.toLowerCase() !== 'a') {
                    link = link.parentNode;
                }
                var href = link && link.nodeType === 1 ? (link.getAttribute('href') || link.getAttribute('xlink:href') || '') : '';
                var source = name === 'img' || name === 'iframe' ? (el.currentSrc || el.src || '')
                    : (name === 'image' ? (el.getAttribute('xlink:href') || el.getAttribute('href') || '') : '');
                var media = '';
                if (name === 'video' || name === 'audio') {
                    var inner = el.getElementsByTagName('source');
                    media = el.currentSrc || el.src || (inner.length ? inner[0].src : '');
                }
                return 'name=' + el.nodeName + '&source=' + source + '&mediaSource=' + media + '&hReference=' + href
                    + '&hasVideo=' + (name === 'video') + '&hasFrame=' + (name === 'iframe') + '&end';
            }
            function getNodeInformation(x, y) {
                var el = document.elementFromPoint(x, y);
                return el ? psNodeInfo(el) : '';
            }
            """;

    /**
     * Search hits and the text of the body and of the current page.
     */
    private static final String SEARCH = """
            function psLower(text) {
                var out = [];
                for (var i = 0; i < text.length; i++) {
                    var ch = text.charAt(i);
                    var low = ch.toLowerCase();
                    out.push(low.length === 1 ? low : ch);
                }
                return out.join('');
            }
            function psSnippet(text, pos, length) {
                var from = Math.max(0, pos - 30);
                var to = Math.min(text.length, pos + length + 30);
                return text.substring(from, to).replace(/\\s+/g, ' ').replace(/#{5,}|={5,}/g, ' ');
            }
            function findAll(keyword) {
                var key = psLower(String(keyword || ''));
                if (!key.length) {
                    return '';
                }
                var map = psTextMap();
                var low = psLower(map.text);
                var out = '';
                var pos = low.indexOf(key);
                while (pos >= 0) {
                    var p = psPoint(map, pos, false);
                    var index = psIndexOf(p.node.parentNode);
                    var offset = pos - map.starts[index];
                    out += index + '#####' + offset + '#####' + (offset + key.length - 1) + '#####' + pos + '#####'
                        + __ps.elements[index].nodeName + '#####' + psSnippet(map.text, pos, key.length) + '=====';
                    pos = low.indexOf(key, pos + key.length);
                }
                return out;
            }
            function psPageText() {
                var map = psTextMap();
                var page = psCurrentPage();
                var info = { first: -1, last: -1, text: '' };
                var add = function (node, from, to) {
                    var index = psIndexOf(node.parentNode);
                    if (info.first < 0) {
                        info.first = index;
                    }
                    info.last = index;
                    info.text += node.data.substring(from, to);
                };
                for (var i = 0; i < map.nodes.length; i++) {
                    var node = map.nodes[i].node;
                    var range = document.createRange();
                    range.selectNodeContents(node);
                    var rects = range.getClientRects();
                    var on = 0;
                    var counted = 0;
                    for (var k = 0; k < rects.length; k++) {
                        if (rects[k].width > 0 || rects[k].height > 0) {
                            counted++;
                            if (psPageOfRect(rects[k]) === page) {
                                on++;
                            }
                        }
                    }
                    if (!on) {
                        continue;
                    }
                    if (on === counted) {
                        add(node, 0, node.data.length);
                        continue;
                    }
                    for (var c = 0; c < node.data.length; c++) {
                        var r = psCharRect(node, c);
                        if ((r.width > 0 || r.height > 0) && psPageOfRect(r) === page) {
                            add(node, c, c + 1);
                        }
                    }
                }
                return info;
            }
            function getTextInPage() {
                var info = psPageText();
                return info.first.toString(16) + 'ASDFASDFASDF' + info.last.toString(16) + 'ASDFASDFASDF' + info.text;
            }
            function getStartIndexInPage() {
                return psPageText().first;
            }
            function getEndIndexInPage() {
                return psPageText().last;
            }
            """;

    /**
     * Text colour, the media overlay mark and stopping audio and video.
     */
    private static final String MEDIA = """
            function setForegroundColor(color) {
                psStyle('__ps_color', 'body,body *{color:' + psColor(color) + ' !important;}');
            }
            function changeElementColorById(id, color) {
                restoreElementColor();
                var el = document.getElementById(id);
                if (el) {
                    __ps.marked = el;
                    __ps.markedColor = el.style.backgroundColor;
                    el.style.backgroundColor = psColor(color);
                }
            }
            function restoreElementColor() {
                if (__ps.marked) {
                    __ps.marked.style.backgroundColor = __ps.markedColor;
                    __ps.marked = null;
                }
            }
            function stopMedia() {
                var names = ['audio', 'video'];
                for (var n = 0; n < names.length; n++) {
                    var list = document.getElementsByTagName(names[n]);
                    for (var i = 0; i < list.length; i++) {
                        list[i].pause();
                        try {
                            list[i].currentTime = 0;
                        } catch (e) {
                        }
                    }
                }
            }
            """;

    /**
     * Callbacks to the engine: links, taps and scrolling in scroll mode, media starting to play.
     */
    private static final String EVENTS = """
            function psOnClick(e) {
                var link = e.target;
                while (link && link.nodeType === 1 && link.nodeName.toLowerCase() !== 'a') {
                    link = link.parentNode;
                }
                var href = link && link.nodeType === 1 ? (link.getAttribute('href') || link.getAttribute('xlink:href')) : null;
                if (href) {
                    if (href.indexOf('javascript') !== 0) {
                        e.preventDefault();
                        psSend('systemevent:link?href=' + href + '&time=' + Date.now());
                    }
                    return;
                }
                if (__ps.scroll) {
                    var W = psPageW();
                    var type = e.clientX < W / 5 ? 1 : (e.clientX > W * 4 / 5 ? 2 : 0);
                    psSend('systemevent:click?x=' + Math.round(e.clientX) + '&y=' + Math.round(e.clientY) + '&type=' + type + '&end');
                }
            }
            function psOnPlay(e) {
                psSend('msg:' + psNodeInfo(e.target));
            }
            function psReportScroll() {
                var top = psScrollY();
                var height = document.documentElement.scrollHeight;
                var n = psPageCount();
                var max = height - psPageH();
                psSend('systemevent:scroll?scrollTop=' + Math.round(top) + '&documentHeight=' + height + '&numberOfPages=' + n
                    + '&positionInChapter=' + (max > 0 ? Math.min(1, top / max) : 0)
                    + '&pageIndex=' + Math.min(n - 1, Math.floor((top + psPageH() / 2) / psPageH())) + '&end');
            }
            function psOnScroll() {
                if (__ps.scroll) {
                    clearTimeout(__ps.scrollTimer);
                    __ps.scrollTimer = setTimeout(psReportScroll, 100);
                }
            }
            if (!__ps.listening) {
                __ps.listening = true;
                document.addEventListener('click', psOnClick, true);
                document.addEventListener('play', psOnPlay, true);
                window.addEventListener('scroll', psOnScroll, false);
            }
            void 0;
            """;

    /**
     * The engine injects the script as a javascript: URL, whose parser drops line breaks; the script has no
     * line comments and ends each statement with a semicolon, and the breaks become spaces so no two tokens
     * run together. It ends with void 0, so the URL yields no value that would replace the page.
     */
    static String buildPageScript() {
        // The order of the sections matters only for top-level statements. Function declarations
        // are hoisted, but the closing check of __ps.listening in EVENTS needs the var __ps from
        // STATE to have run first, and void 0 has to come last. Each text block ends with a line
        // break, so after the replace the sections are still split by a space; for example, the
        // '}' that closes psStyle and 'function setFontUnit' stay apart. The JavaScript regexes
        // are written with doubled backslashes, which the text block turns into single ones, and
        // the replace of line breaks leaves them as they are.
        return (STATE + LAYOUT + INDEX + SELECTION + CARETS + SEARCH + MEDIA + EVENTS).replace('\n', ' ');
    }

    /**
     * BookView.getVersion() returns this: the engine's version, which EpubUtil holds.
     */
    static String getLayoutScript() {
        // Builds no script: it returns EpubUtil.getVersion and hands whatever that gives back
        // unchanged to BookView.getVersion.
        return EpubUtil.getVersion();
    }
}
