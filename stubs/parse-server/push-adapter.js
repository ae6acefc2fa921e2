// Stand-in for device messaging (FCM/APNs), which isn't rebuilt: each push parse-server hands over is stored in class
// SentPush (master key only) with its payload and the installations it was addressed to, and reported as sent.
'use strict';
module.exports = class RecordingPushAdapter {
  getValidPushTypes() {
    return ['android', 'ios'];
  }

  async send(body, installations, pushStatus) {
    const row = new Parse.Object('SentPush');
    row.set({ data: body.data, installations: installations.map((i) => i.objectId), pushStatus });
    row.setACL(new Parse.ACL());
    await row.save(null, { useMasterKey: true });
    return installations.map((i) => ({ device: { deviceToken: i.deviceToken, deviceType: i.deviceType }, transmitted: true }));
  }
};
