// Seeds the local stand-in Parse backend: remote config (ParseConfig) from config.json, and the columns the app queries
// (on PostgreSQL a query or sort on a column that does not exist yet returns no rows).
'use strict';
const fs = require('fs');
const path = require('path');

const SERVER = process.env.SERVER_URL || 'http://127.0.0.1:1337/parse';
const H = {
  'X-Parse-Application-Id': process.env.APP_ID || 'photowebviewer',
  'X-Parse-Master-Key': process.env.MASTER_KEY || 'photowebviewer-master-key',
  'Content-Type': 'application/json',
};

const P = (targetClass) => ({ type: 'Pointer', targetClass });
const SCHEMA = {
  _User: { COINS: 'Number', usageCount: 'Number', isBot: 'Boolean', isInstaBot: 'Boolean', FBName: 'String', DP_URL: 'String' },
  UserPublicInfo: {
    User: P('_User'), email: 'String', followingCount: 'Number', followersCount: 'Number', postCount: 'Number',
    blockCount: 'Number', blockedByCount: 'Number', FavouritesCount: 'Number',
  },
  Posts_v1: {
    Message: 'String', Creator: P('_User'), CreatorId: 'String', Resource: 'String', ResourceURL: 'String',
    ResourceType: 'String', Visible: 'Boolean', Published: 'Boolean', ShareCount: 'Number', TAGS: 'Array',
    Reviewed: 'Boolean', Pinned: 'Boolean', ImageTN: 'String', channel_hint: 'String', FakeOrderBy: 'String',
    CommentsCount: 'Number',
  },
  Comments: {
    Creator: P('_User'), CreatorId: 'String', Message: 'String', ParentPost: P('Posts_v1'), OnComment: P('Comments'),
    ReplyOnUser: P('_User'), Spam: 'Boolean', Likes: 'Number',
  },
};

async function api(method, p, body) {
  const r = await fetch(SERVER + p, { method, headers: H, body: body === undefined ? undefined : JSON.stringify(body) });
  const text = await r.text();
  let json;
  try { json = JSON.parse(text); } catch { json = { raw: text }; }
  return { status: r.status, json };
}

async function seedConfig() {
  const want = JSON.parse(fs.readFileSync(path.join(__dirname, 'config.json'), 'utf8'));
  const cur = await api('GET', '/config');
  if (cur.status !== 200) throw new Error(`GET /config: ${cur.status} ${JSON.stringify(cur.json)}`);
  const params = Object.assign({}, want);
  for (const k of Object.keys(cur.json.params || {})) if (!(k in want)) params[k] = { __op: 'Delete' };
  const r = await api('PUT', '/config', { params });
  if (r.status !== 200 || !r.json.result) throw new Error(`PUT /config: ${r.status} ${JSON.stringify(r.json)}`);
  console.log(`config: seeded ${Object.keys(want).join(', ')}`);
}

async function seedSchema() {
  const all = await api('GET', '/schemas');
  if (all.status !== 200) throw new Error(`GET /schemas: ${all.status} ${JSON.stringify(all.json)}`);
  const known = Object.fromEntries(all.json.results.map((s) => [s.className, s]));
  for (const [cls, cols] of Object.entries(SCHEMA)) {
    const fields = {};
    for (const [k, t] of Object.entries(cols)) fields[k] = typeof t === 'string' ? { type: t } : t;
    const cur = known[cls];
    if (!cur) {
      const r = await api('POST', `/schemas/${cls}`, { className: cls, fields });
      if (r.status !== 200) throw new Error(`POST /schemas/${cls}: ${r.status} ${JSON.stringify(r.json)}`);
      console.log(`schema: created ${cls}`);
      continue;
    }
    const missing = {};
    for (const k of Object.keys(fields)) if (!cur.fields[k]) missing[k] = fields[k];
    if (Object.keys(missing).length) {
      const r = await api('PUT', `/schemas/${cls}`, { className: cls, fields: missing });
      if (r.status !== 200) throw new Error(`PUT /schemas/${cls}: ${r.status} ${JSON.stringify(r.json)}`);
    }
    console.log(`schema: ${cls} ok${Object.keys(missing).length ? ' (added ' + Object.keys(missing).join(', ') + ')' : ''}`);
  }
}

(async () => {
  await seedSchema();
  await seedConfig();
})().catch((e) => {
  console.error(`seed failed: ${e.message}`);
  process.exit(1);
});
