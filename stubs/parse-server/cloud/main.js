// Stands in for the app's Parse backend cloud code: the functions the app calls with ParseCloud.callFunctionInBackground.
'use strict';

const M = { useMasterKey: true };
const REFERRAL_COINS_DEFAULT = 50; // server-side reward for a referral; remote-config key REFERRAL_COINS overrides it
const MAX_REWARD = 1000;

function fail(msg) {
  throw new Parse.Error(Parse.Error.SCRIPT_FAILED, msg);
}

function userPtr(id) {
  return Parse.User.createWithoutData(id);
}

async function getUser(id, what) {
  if (!id || typeof id !== 'string') fail(`Missing ${what}`);
  try {
    return await new Parse.Query(Parse.User).get(id, M);
  } catch (e) {
    fail(`Unknown ${what}: ${id}`);
  }
}

function displayName(u) {
  return u.get('FBName') || u.get('username') || u.id;
}

// Private row: only the master key (and optionally one user) may read it.
function privateAcl(readerId) {
  const acl = new Parse.ACL();
  if (readerId) {
    acl.setReadAccess(readerId, true);
    acl.setWriteAccess(readerId, true);
  }
  return acl;
}

// Stores an inbox entry for a user (fields as the app's push payload names them) and pushes it if push is configured.
async function notify(toUserId, data, rowOnly = {}) {
  const n = new Parse.Object('Notification');
  n.set('to_user', userPtr(toUserId));
  for (const k of Object.keys(data)) if (data[k] === undefined || data[k] === null) delete data[k];
  n.set(Object.assign({}, data, rowOnly));
  n.set('delivered', false);
  n.setACL(privateAcl(toUserId));
  await n.save(null, M);
  try {
    const where = new Parse.Query(Parse.Installation).equalTo('user_link', userPtr(toUserId));
    await Parse.Push.send({ where, data: Object.assign({ notification_id: n.id }, data) }, M);
    n.set('delivered', true);
    await n.save(null, M);
  } catch (e) {
    console.log(`notify: push not sent (${e.message}); stored Notification ${n.id}`);
  }
  return n;
}

// The Postgres storage adapter reads \Q…\E as literal text only when it ends the pattern; the feed searches Message with
// "(\Q<text>\E)", the same match without the group.
Parse.Cloud.beforeFind('Posts_v1', (req) => {
  const m = req.query._where.Message;
  if (m && typeof m.$regex === 'string') m.$regex = m.$regex.replace(/^\((\\Q.*\\E)\)$/, '$1');
});

// Earned coins: ACTION, AMOUNT (int >= 1), this_user. Adds AMOUNT to _User.COINS and logs it.
Parse.Cloud.define('reward_coins', async (req) => {
  const p = req.params || {};
  const amount = Number(p.AMOUNT);
  if (!Number.isInteger(amount) || amount < 1 || amount > MAX_REWARD) fail(`Invalid AMOUNT: ${p.AMOUNT}`);
  if (!p.ACTION) fail('Missing ACTION');
  const id = req.user ? req.user.id : p.this_user;
  if (req.user && p.this_user && p.this_user !== req.user.id) fail('this_user does not match the session user');
  const user = await getUser(id, 'this_user');
  user.increment('COINS', amount);
  await user.save(null, M);
  const log = new Parse.Object('CoinsLog');
  log.set({ User: user, ACTION: String(p.ACTION), AMOUNT: amount, Balance: user.get('COINS') });
  log.setACL(privateAcl(user.id));
  await log.save(null, M);
  return `+${amount} coins for ${p.ACTION}. Balance: ${user.get('COINS')}`;
});

// App events (activity opens, post like/tag/review). Records the event; a like also lands in the post creator's inbox.
// Returns a JSON object as text; the app acts on redirect_url / finish_activity / message / title, taken from the first
// AppEventReply row (written with the master key) whose EVENT matches and whose ACTIVITY and User, where set, match too.
Parse.Cloud.define('app_event', async (req) => {
  const p = req.params || {};
  if (!p.EVENT) fail('Missing EVENT');
  const ev = new Parse.Object('AppEvent');
  for (const k of ['EVENT', 'ACTIVITY', 'INTENT', 'DATA', 'EXTRAS', 'ONPOST', 'POST_CREATOR', 'BYUSER']) {
    if (p[k] !== undefined && p[k] !== null) ev.set(k, String(p[k]));
  }
  if (req.user) ev.set('User', req.user);
  if (req.installationId) ev.set('installationId', req.installationId);
  ev.setACL(privateAcl());
  await ev.save(null, M);

  if (p.EVENT === 'POST_LIKE' && p.POST_CREATOR && p.BYUSER && p.POST_CREATOR !== p.BYUSER) {
    try {
      const liker = await getUser(p.BYUSER, 'BYUSER');
      await notify(p.POST_CREATOR, {
        push_type: 'LIKE_POST', title: displayName(liker), alert: `${displayName(liker)} liked your post`,
        following_user_id: liker.id, creator_dp: liker.get('DP_URL'), post_id: p.ONPOST,
      });
    } catch (e) {
      console.log(`app_event: like notification skipped (${e.message})`);
    }
  }
  const rows = await new Parse.Query('AppEventReply').equalTo('EVENT', p.EVENT).descending('createdAt').find(M);
  const hit = rows.find((r) => (!r.get('ACTIVITY') || r.get('ACTIVITY') === p.ACTIVITY)
    && (!r.get('User') || (req.user && r.get('User').id === req.user.id)));
  const reply = {};
  for (const k of ['redirect_url', 'finish_activity', 'message', 'title']) if (hit && hit.get(k) != null) reply[k] = hit.get(k);
  return JSON.stringify(reply);
});

// A user opened a referral link of another user. Records the referral once per referred user and credits the referrer.
Parse.Cloud.define('save_referrer', async (req) => {
  const p = req.params || {};
  const thisId = req.user ? req.user.id : p.this_user;
  const referrer = await getUser(p.referred_by_user, 'referred_by_user');
  const me = await getUser(thisId, 'this_user');
  if (referrer.id === me.id) fail('A user cannot refer himself');

  const seen = await new Parse.Query('Referral').equalTo('this_user', me).first(M);
  if (seen) return `Referral already recorded for ${displayName(me)} (${seen.id})`;

  const r = new Parse.Object('Referral');
  r.set({ referred_by_user: referrer, this_user: me });
  for (const k of ['extras', 'post', 'referrer', 'versionName']) if (p[k] != null) r.set(k, String(p[k]));
  for (const k of ['this_user_uc', 'this_user_dluc']) if (p[k] != null && !isNaN(Number(p[k]))) r.set(k, Number(p[k]));

  let coins = REFERRAL_COINS_DEFAULT;
  try {
    const v = (await Parse.Config.get(M)).get('REFERRAL_COINS');
    if (Number.isInteger(v) && v >= 0) coins = v;
  } catch (e) { /* keep default */ }
  r.set('coins', coins);
  r.setACL(privateAcl());
  await r.save(null, M);

  if (coins > 0) {
    referrer.increment('COINS', coins);
    await referrer.save(null, M);
  }
  await notify(referrer.id, {
    push_type: 'REFER', title: 'Referral', creator_user_id: me.id, creator_dp: me.get('DP_URL'), post_id: p.post,
    alert: `${displayName(me)} joined from your referral${coins > 0 ? `. You earned ${coins} coins` : ''}`,
  });
  return `Referral saved: ${displayName(referrer)} referred ${displayName(me)} (+${coins} coins)`;
});

// Private message from one user to another: stored in the receiver's inbox (Notification) and pushed when push is configured.
Parse.Cloud.define('notify_user', async (req) => {
  const p = req.params || {};
  const message = typeof p.message === 'string' ? p.message.trim() : '';
  if (!message) fail('Message is empty');
  if (req.user && p.from_user && p.from_user !== req.user.id) fail('from_user does not match the session user');
  const from = await getUser(req.user ? req.user.id : p.from_user, 'from_user');
  const to = await getUser(p.to_user, 'to_user');
  const n = await notify(to.id, {
    push_type: 'MESSAGE', title: p.from_user_name || displayName(from), alert: message,
    following_user_id: from.id, creator_dp: p.from_user_dp || from.get('DP_URL'),
    last_push_type: p.last_push_type,
  }, { from_user: from });
  return `Message sent to ${displayName(to)}${n.get('delivered') ? '' : ' (saved to inbox)'}`;
});

async function botPosts(userId, fn) {
  const user = await getUser(userId, 'user_id');
  if (!user.get('isBot')) fail('For this action, Creator of the Post must be a Bot.');
  let changed = 0;
  const dirty = [];
  await new Parse.Query('Posts_v1').equalTo('Creator', user).each((post) => {
    if (fn(post)) dirty.push(post);
  }, M);
  for (let i = 0; i < dirty.length; i += 50) {
    await Parse.Object.saveAll(dirty.slice(i, i + 50), M);
    changed += Math.min(50, dirty.length - i);
  }
  return { user, changed };
}

// Clears Message of every post of a bot user; the old text is kept in MessageBackup.
Parse.Cloud.define('remove_text_from_user_posts', async (req) => {
  if (!req.user && !req.master) fail('Login required');
  const { user, changed } = await botPosts((req.params || {}).user_id, (post) => {
    const msg = post.get('Message');
    if (!msg) return false;
    if (!post.get('MessageBackup')) post.set('MessageBackup', msg);
    post.set('Message', '');
    return true;
  });
  return `Text removed from ${changed} posts of ${displayName(user)}`;
});

function cleanText(s) {
  return s
    .replace(/(https?:\/\/|www\.)\S+/gi, ' ') // links
    .replace(/(^|\s)@[\w.]+/g, ' ') // @mentions
    .replace(/[ \t]+/g, ' ')
    .replace(/\s*\n\s*/g, '\n')
    .replace(/\n{2,}/g, '\n')
    .trim();
}

// Fixes the text of every post of a bot user: restores removed text from MessageBackup and strips links and @mentions.
Parse.Cloud.define('fix_text_from_user_posts', async (req) => {
  if (!req.user && !req.master) fail('Login required');
  const { user, changed } = await botPosts((req.params || {}).user_id, (post) => {
    const src = post.get('Message') || post.get('MessageBackup') || '';
    const fixed = cleanText(src);
    if (fixed === (post.get('Message') || '')) return false;
    post.set('Message', fixed);
    return true;
  });
  return `Text fixed in ${changed} posts of ${displayName(user)}`;
});
