/* The console's page functions: the calls that the tags and classes write. */

/* Submits the page's form (or a new one) with from, to, task and id. */
function subForm(from, to, task, id) {
  var f = null;
  for (var i = 0; i < document.forms.length && f == null; i++) {
    if (document.forms[i].elements["TO_PAGE"]) f = document.forms[i];
  }
  if (f == null) {
    f = document.createElement("form");
    f.method = "post";
    f.action = "process";
    document.body.appendChild(f);
  }
  var vals = { from: from, to: to, task: task, id: id };
  for (var n in vals) {
    var e = f.elements[n];
    if (!e) {
      e = document.createElement("input");
      e.type = "hidden";
      e.name = n;
      f.appendChild(e);
    }
    e.value = (vals[n] == null) ? "" : vals[n];
  }
  f.submit();
}

/* Opens a search filter page. */
function updateSearch(link) {
  window.location.href = link;
}

/* Puts a button (a div with a title) into its container. */
function installButton(containerId, html) {
  var c = document.getElementById(containerId);
  if (c == null) return;
  var span = document.createElement("span");
  span.innerHTML = html;
  var b = span.firstChild;
  b.className = "button";
  b.appendChild(document.createTextNode(b.title));
  c.appendChild(b);
}

/* Shows the date and time boxes of a period select only when the period is as specified. */
function updateDateBox(name, boxId) {
  var sel = document.getElementsByName(name)[0];
  var box = document.getElementById(boxId);
  if (sel && box) box.style.display = (sel.value == "ASSPECIFIED") ? "" : "none";
}

/* The filter picker: hides the filter inputs the user chose not to see, and saves the choice. */
function FilterControl(name) {
  this.name = name;
  this.hidden = [];
}
FilterControl.prototype.setPickerLbl = function (lbl) { this.lbl = lbl; };
FilterControl.prototype.inputs = function () {
  var list = [], divs = document.getElementsByTagName("div");
  for (var i = 0; i < divs.length; i++) {
    var id = divs[i].id;
    if (id && id.length > 5 && id.substring(id.length - 5) == "_disp") list.push(id.substring(0, id.length - 5));
  }
  return list;
};
FilterControl.prototype.setHiddenList = function (list) {
  this.hidden = (list == null || list == "" || list == "null") ? [] : list.split(",");
  for (var i = 0; i < this.hidden.length; i++) {
    var d = document.getElementById(this.hidden[i] + "_disp");
    if (d) d.style.display = "none";
  }
};
FilterControl.prototype.pick = function () {
  var all = this.inputs();
  var f = document.createElement("form");
  f.method = "post";
  f.action = "process";
  var html = "<fieldset><legend>" + this.lbl + "</legend>";
  for (var i = 0; i < all.length; i++) {
    var shown = this.hidden.indexOf(all[i]) < 0;
    html += "<label><input type='checkbox' name='showHide_" + all[i] + "'" + (shown ? " checked" : "") + "/>" + all[i] + "</label> ";
  }
  var form = document.forms[this.name];
  var from = form && form.elements["from"] ? form.elements["from"].value : "";
  var to = form && form.elements["to"] ? form.elements["to"].value : "";
  html += "<input type='hidden' name='from' value='" + from + "'/><input type='hidden' name='to' value='" + to + "'/>"
    + "<input type='hidden' name='task' value='save_cfg_group_prefs'/>"
    + "<input type='hidden' name='cfg_group' value='" + this.name + "'/>"
    + "<input type='hidden' name='all_opts' value='" + all.join(",") + "'/>"
    + "<input type='submit' value='OK'/></fieldset>";
  f.innerHTML = html;
  var ctl = this;
  f.onsubmit = function () {
    // SaveGroupCfg answers without a page: the choice is saved in the background and shown here
    var hide = [];
    for (var i = 0; i < all.length; i++) {
      if (!f.elements["showHide_" + all[i]].checked) hide.push(all[i]);
      document.getElementById(all[i] + "_disp").style.display = "";
    }
    ctl.setHiddenList(hide.join(","));
    postForm(f, function () { f.parentNode.removeChild(f); });
    return false;
  };
  document.body.appendChild(f);
};

/* Writes the menu (MENU_JSON: items listed flat, children by '_reference') as nested lists. */
function showMenu(containerId, menu) {
  var byId = {}, isChild = {};
  for (var i = 0; i < menu.items.length; i++) {
    var it = menu.items[i];
    byId[it.id] = it;
    if (it.children) for (var j = 0; j < it.children.length; j++) isChild[it.children[j]._reference] = true;
  }
  function item(it) {
    var li = document.createElement("li");
    li.id = "menu_" + it.id;
    if (it.contentUrl && !it.disabled) {
      var a = document.createElement("a");
      a.href = it.contentUrl;
      a.appendChild(document.createTextNode(it.name));
      li.appendChild(a);
    } else {
      li.appendChild(document.createTextNode(it.name));
      if (it.disabled) li.className = "disabled";
    }
    if (it.children) {
      var ul = document.createElement("ul");
      for (var j = 0; j < it.children.length; j++) {
        var c = byId[it.children[j]._reference];
        if (c) ul.appendChild(item(c));
      }
      li.appendChild(ul);
    }
    return li;
  }
  var root = document.createElement("ul");
  for (var i = 0; i < menu.items.length; i++) {
    if (!isChild[menu.items[i].id]) root.appendChild(item(menu.items[i]));
  }
  document.getElementById(containerId).appendChild(root);
}

/* Submits the form named name with from, to and task, keeping its id. */
function subNamedForm(name, from, to, task) {
  var f = document.forms[name];
  f.elements["from"].value = from;
  f.elements["to"].value = to;
  f.elements["task"].value = task;
  f.submit();
}

/* Saves, renames or deletes favourites. FavouritesAction answers without a page, so the form is
   posted in the background; then the saved page is opened again and shows the rebuilt menu. */
function favourite(f, task) {
  f.elements["task"].value = task;
  postForm(f, function (x) {
    if (x.status == 200) {
      window.location.href = "." + f.elements["favURL"].value;
    } else {
      var m = /<title>([^<]*)<\/title>/.exec(x.responseText);
      alert(m ? m[1] : x.status);
    }
  });
}

/* Posts a form to the controller in the background; done(x) gets the finished request. */
function postForm(f, done) {
  var x = new XMLHttpRequest();
  x.open("POST", "process");
  x.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
  x.onload = function () { done(x); };
  x.send(new URLSearchParams(new FormData(f)).toString());
}

/* Resolves the rows checked in a list of form f (its _sel_<id> boxes): posts them to resolution_action.jsp with
   task goto and id = their status, the cell of the row that is one of states (RESOLVE_STATUS_LIST_JS). Rows
   without such a status, or with different ones, show msg instead. */
function resolveSelected(f, states, msg) {
  var status = null;
  for (var i = 0; i < f.elements.length; i++) {
    var e = f.elements[i];
    if (e.name.indexOf("_sel_") != 0 || !e.checked) continue;
    var cells = e.parentNode.parentNode.cells, s = null;
    for (var j = 1; j < cells.length; j++) if (states.hasOwnProperty(cells[j].textContent)) s = cells[j].textContent;
    if (s == null || (status != null && s != status)) { alert(msg); return; }
    status = s;
  }
  f.elements["id"].value = (status == null) ? "" : status;
  subNamedForm(f.name, f.name + ".jsp", "resolution_action.jsp", "goto");
}
