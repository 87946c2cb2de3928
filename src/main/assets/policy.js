// Shared by the policy pages: the app fills these in once a page has loaded.
function fill(cls, text) {
    var nodes = document.getElementsByClassName(cls);
    for (var i = 0; i < nodes.length; i++) {
        nodes[i].textContent = text;
    }
}
function setCompany(name) { fill('company', name); }
function textModify(appName) { fill('app_name', appName); }
function setVipContent(content) { fill('vip_content', content); }
function setNotice(notice) { fill('notice', notice); }
function setQQ(qq) { fill('qq', qq); }
